/*
 * Shared envelope that each Vo here extends and that payload-free replies are parsed into
 * directly.
 */
package com.elvator.velmerio.json;

public class BaseJson {
	public int code;
	public boolean success;
	public String message;
	public long timestamp;
}
