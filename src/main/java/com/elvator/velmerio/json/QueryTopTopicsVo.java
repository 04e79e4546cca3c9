/*
 * Response carrying a list of topic entries with counts, labels and creation time.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

public class QueryTopTopicsVo extends BaseJson {
	public class Data {
		public int showCount;
		public String name;
		public long id;
		public byte subjectLabel;
		public long createTime;
	}
	public ArrayList<Data> data;
}
