package com.elvator.velmerio.storage;

/**
 * A plain holder. id is boxed, so it may be null.
 */
public class TgAdv {
	public Long id; // 广告id
	public String imageUrl; // 图片url
	public String clickUrl; //点击url
	public String name; //广告名称
}
