/*
 * Pre-order reply with a top-level secKey beside the envelope, and data holding one shop-cart
 * entry with product, store, price and quantity details.
 */
package com.elvator.velmerio.json;

public class PreOrderVo extends BaseJson {
	public int secKey;
	public Data data;
	/**
	 * 预下单的 data
	 */
	public class Data{
		/**
		 * Despite its name this holds one object, not a list.
		 */
		public ShopCartList shopCartList;
		/**
		 * 商品名、重量、颜色、价格等信息
		 */
		public class ShopCartList{
			public int counterId;
			public int skuId;
			public int brandId;
			public String brandName;
			public String storeName;
			public String storeAddress;
			public int fkStoreId;
			public int activityProductId;
			/**
			 * price is a String while originalPrice is an int, so comparing them needs a
			 * conversion first.
			 */
			public String price;
			public String attrSku;
			public int remainQty;
			public int quantity;
			public boolean canReturn;
			public int deliveryRule;
			public int payRule;
			public int tiedQty;
			public String imageUrl;
			public int source;
			public String productState;
			public int originalPrice;
			public String productName;
			public int floor;
			public int limitQty;
		}
		
	}
}
