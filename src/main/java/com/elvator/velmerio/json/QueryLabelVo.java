/*
 * Response shape for label queries: titled, typed groups, each listing labels by id and name.
 */
package com.elvator.velmerio.json;

import java.util.List;

public class QueryLabelVo extends BaseJson {

	public List<Data> data;
	
	public static class Data {
		public String title;
		public int type;
		public List<Label> labelList;
		
		public static class Label {
			public long id;
			public String name;
		}
	}
	
}
