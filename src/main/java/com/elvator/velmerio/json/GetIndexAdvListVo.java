/*
 * Ad list; each entry has an id, name, image URL and click URL.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

public class GetIndexAdvListVo extends BaseJson {
	public ArrayList<Data> data;

	public class Data {
		public String clickUrl;
		public Long id;
		public String imageUrl;
		public String name;
	}
}
