/*
 * Response whose data field is the refreshed token as plain text.
 */
package com.elvator.velmerio.json;

//签名认证令牌刷新
public class RefreshTokenVo extends BaseJson {
	
	public String data;

}
