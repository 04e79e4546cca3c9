/*
 * Response whose data field carries the token as plain text.
 */
package com.elvator.velmerio.json;

public class TokenVo extends BaseJson {

	public String data;

}
