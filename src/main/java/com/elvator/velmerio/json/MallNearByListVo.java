/*
 * Nearby mall offers; each entry carries product, store, price and sale counts, a source stage,
 * the store's two coordinates and an activity title.
 */
package com.elvator.velmerio.json;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MallNearByListVo extends BaseJson {
	
	public ArrayList<Data> data;
	
	public class Data {
		
		/**
		 * Boxed ids and counts stay null when absent, while primitive fields such as storeId,
		 * imageType, source and startTime default to 0.
		 */
		public Long id;
		public Long fkActivityId;
		public Long fkProductId;
		public String productName;
		public String imageUrl;
		public String storeName;
		public long storeId;
		public int imageType;
		public BigDecimal price;
		public BigDecimal originalPrice;
		public Integer soldQty;
		public Integer limitQty;
		public Integer type;
		public int source; // 1：正在售卖 2：即将开卖 3：今日开卖
		public StoreAddress storeAddress;
		public Activity activity;
		public long startTime;

		@SuppressWarnings("unused")
		public class Activity {
			
			public String title;
			
		}

		@SuppressWarnings("unused")
		public class StoreAddress {
			
			public Double dimension;
			public Double longitude;
			
		}
		
	}
}
