/*
 * Payment-order reply: data says whether payment is needed and gives the amount, with the signed
 * payment parameters nested under params.
 */
package com.elvator.velmerio.json;

public class OrderWeixinVo extends BaseJson{

	public Data data;
    
    public class Data{
    	/**
    	 * This success lives inside data and is separate from the envelope's success field.
    	 */
    	public boolean success;
    	public boolean needPay;
    	public String respReserved;
    	public int amount;
    	public Params params;
    	
    	public class Params{
    		public String appId;
        	public String partnerid;
        	public String prepayid;
        	public String noncestr;
        	public String timeStamp;
        	public String packageValue;
        	public String sign;
    	}
    }
}
