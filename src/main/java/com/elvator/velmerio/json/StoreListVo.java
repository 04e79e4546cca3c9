/*
 * Describes a city's stores as the server returns them, one Data per store, with its type,
 * picture, location in StoreAddress and ads in advList. Each nested class is a plain bean.
 * distance is the only field the client fills in itself, and a fresh Data holds 0 there, not -1,
 * until setDistance runs.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

/**
 * Stores of a city with their ads (publics/store/listWithAdv).
 */
public class StoreListVo extends BaseJson {

	public ArrayList<Data> data;

	public static class Data {
		private long storeId;
		private String name;
		/** 1 mall, 2 supermarket. */
		private int type;
		/** Relative to the image host. */
		private String imageUrl;
		private StoreAddress storeAddress;
		/**
		 * getAdvList returns this as it is, so it stays null when the response has no list, and
		 * callers need their own check.
		 */
		private ArrayList<Adv> advList;
		/** Set on the client: km from the device, -1 when unknown. */
		private double distance;

		public Data() {
		}

		public long getStoreId() {
			return storeId;
		}

		public void setStoreId(long storeId) {
			this.storeId = storeId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public StoreAddress getStoreAddress() {
			return storeAddress;
		}

		public void setStoreAddress(StoreAddress storeAddress) {
			this.storeAddress = storeAddress;
		}

		public ArrayList<Adv> getAdvList() {
			return advList;
		}

		public void setAdvList(ArrayList<Adv> advList) {
			this.advList = advList;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public static class StoreAddress {
			/** Latitude. */
			private double dimension;
			/**
			 * Pairs with dimension, the latitude, to give the store's position.
			 */
			private double longitude;

			public StoreAddress() {
			}

			public double getDimension() {
				return dimension;
			}

			public void setDimension(double dimension) {
				this.dimension = dimension;
			}

			public double getLongitude() {
				return longitude;
			}

			public void setLongitude(double longitude) {
				this.longitude = longitude;
			}
		}

		/**
		 * Carries only a picture and a link, unlike NewAdListVo's AdModel, which adds a name and a
		 * sort order.
		 */
		public static class Adv {
			/** Relative to the image host. */
			private String imageUrl;
			private String clickUrl;

			public Adv() {
			}

			public String getImageUrl() {
				return imageUrl;
			}

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public String getClickUrl() {
				return clickUrl;
			}

			public void setClickUrl(String clickUrl) {
				this.clickUrl = clickUrl;
			}
		}
	}
}
