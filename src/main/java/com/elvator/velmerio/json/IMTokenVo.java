/*
 * Reply carrying an IM token with the user id, display name and portrait URI.
 */
package com.elvator.velmerio.json;

/**
 * im tokenvo
 */
public class IMTokenVo extends BaseJson {
	
	public Data data;
	
	public static class Data {
		public String token;
		public String userId;
		public String name;
		public String portraitUri;
	}
}
