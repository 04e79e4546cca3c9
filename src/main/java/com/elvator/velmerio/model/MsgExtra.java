/*
 * Carries one flag that marks a message as an emoji image.
 */
package com.elvator.velmerio.model;

public class MsgExtra {
	/** 是否是表情图片 */
	private boolean emoji;

	public boolean isEmoji() {
		return emoji;
	}

	public void setEmoji(boolean emoji) {
		this.emoji = emoji;
	}
}
