package com.elvator.velmerio.json;

import java.util.ArrayList;

/**
 * Ad modules of a page (publics/tgAd/advModule): each Data is one block, its positionList the ads
 * in it.
 */
public class NewAdListVo extends BaseJson {

	public ArrayList<Data> data;

	public static class Data {
		/** Block layout: 1 single, 2 double, 3 three, 4 four, 8 channel, 9 nine, 10 main popup, 11 title. */
		private int styleType;
		private int sortOrder;
		private String title;
		private ArrayList<AdModel> positionList;

		public Data() {
		}

		public int getStyleType() {
			return styleType;
		}

		public void setStyleType(int styleType) {
			this.styleType = styleType;
		}

		public int getSortOrder() {
			return sortOrder;
		}

		public void setSortOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/** Never null: an absent list reads as empty. */
		public ArrayList<AdModel> getPositionList() {
			if (positionList == null) {
				positionList = new ArrayList<AdModel>();
			}
			return positionList;
		}

		public void setPositionList(ArrayList<AdModel> positionList) {
			this.positionList = positionList;
		}

		public static class AdModel {
			private String name;
			/** Relative to the image host. */
			private String imageUrl;
			private String clickUrl;
			private int sortOrder;

			public AdModel() {
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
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

			public int getSortOrder() {
				return sortOrder;
			}

			public void setSortOrder(int sortOrder) {
				this.sortOrder = sortOrder;
			}
		}
	}
}
