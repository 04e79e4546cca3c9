/*
 * Reply whose data is a LocateCity record from the storage package.
 */
package com.elvator.velmerio.json;

import com.elvator.velmerio.storage.LocateCity;

public class LocateCityVo extends BaseJson {
	
	public LocateCity data;
	
}
