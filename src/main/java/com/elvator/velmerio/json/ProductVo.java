/*
 * Product list reply; each entry has an id, name, image URL, store id and float prices.
 */
package com.elvator.velmerio.json;

import java.util.List;

/**
 * 产品列表接口返回数据
 */
public class ProductVo extends BaseJson{
	public List<Data> data;

	public static class Data{
		public long id;
		public String imageUrl;
		public float originalPrice;
		public float price;
		public String productName;
		public int storeId;
	}

}
