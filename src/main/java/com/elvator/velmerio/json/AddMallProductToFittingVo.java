/*
 * Reply for adding a mall product to the fitting room; data carries the fitting room id and the
 * store id it belongs to.
 */
package com.elvator.velmerio.json;

import java.io.Serializable;

/**
 * 将mall商品加到试衣间
 */
public class AddMallProductToFittingVo extends BaseJson implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public class Data{
		/**
		 * 试衣间id
		 */
		public int fittingId;
		/**
		 * 商家id
		 */
		public int storeId;
	}

	public Data data;
	
}
