/*
 * Response wrapper whose data is one object with two public strings.
 */
package com.elvator.velmerio.json;

//获取商品的专柜、门店信息
public class QueryStoreVo extends BaseJson {
	
	public class Data {
		public String storeName;
		public String counterName;
	}
	
	public Data data;

}
