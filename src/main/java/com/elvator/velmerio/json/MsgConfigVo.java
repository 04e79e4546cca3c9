/*
 * Message settings list; each entry has ids, a code, texts, a receive flag and a resource id.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

/**
 * 消息配置
 */
public class MsgConfigVo extends BaseJson{
	/**
	 * Starts as an empty list, so a freshly built instance can be iterated without a null check.
	 */
	public ArrayList<Data> data=new ArrayList<Data>();
	
	public static class Data{
		public int id;
		public int code;
		public String title;
		public String body;
		public String subtitle;
		public boolean isReceive;
		public int resouceId;
	}
}
