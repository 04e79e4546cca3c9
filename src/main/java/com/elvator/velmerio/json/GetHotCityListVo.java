/*
 * Hot-city list; each entry has an id, name, code and a boxed store count.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

public class GetHotCityListVo extends BaseJson{
	public ArrayList<Data> data;

	public class Data{
		public Long id;
		public String name;
		public String code;
		public Integer storeNum;
	}
}
