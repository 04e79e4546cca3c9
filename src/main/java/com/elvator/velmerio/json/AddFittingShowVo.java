/*
 * Reply whose data carries a single long id for the fitting-show record.
 */
package com.elvator.velmerio.json;

public class AddFittingShowVo extends BaseJson{

	public Data data;
    
    public static class Data {
    	/**
    	 * 大牌试衣的id
    	 */
    	public long id;
	}
}
