/*
 * Response whose data holds three counters: buyer shows, favors, fans.
 */
package com.elvator.velmerio.json;

public class ShowCountVo extends BaseJson {
	
	public class Data {
		public int buyerShowCount;
		public int favorCount;
		public int fansCount;
	}
	
	public Data data;

}
