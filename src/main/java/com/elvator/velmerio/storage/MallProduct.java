/*
 * Plain holder for one mall product listing: ids, names, price text, location and start time.
 * Boxed fields may be null, while primitive fields default to zero.
 */
package com.elvator.velmerio.storage;

public class MallProduct {
	public Long mallProductId;
	public Long storeId;
	public Long productId;
	public Long activityId;
	public String storeName;
	public String productName;
	public String inventedName;
	public Integer type;
	public int source;
	public String imageUrl;
	public String title;
	public Integer soldQty;
	public int imageType;
	public Double latitude;
	public Double longitude;
	public long startTime;
	public String price;
	public String originalPrice;
	public Integer limitQty;
}
