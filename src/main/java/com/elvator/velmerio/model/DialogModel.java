/*
 * Holds the texts, alignments and colours of a dialog with a title, a content area, and ok and
 * cancel buttons. Colours are kept as strings and only turned into ARGB ints when a getter reads
 * them. Each colour getter passes its string to Color.parseColor and falls back to a built-in
 * constant if that call throws, including when the field was never set. Both alignments start as
 * "center". The left and right content strings and the cancel flag are stored and returned
 * unchanged.
 */
package com.elvator.velmerio.model;

import android.graphics.Color;

public class DialogModel {
	/**
	 * Fallback colours, all written as ARGB with a full 0xff alpha byte; each is used only when
	 * the matching string field cannot be parsed.
	 */
	private static final int TITLE_BACK_COLOR = 0xff24a056;

	private static final int CANCEL_BACK_COLOR = 0xffdedede;

	private static final int CONTENT_FONT_COLOR = 0xff3e3e3e;

	private static final int OK_FONT_COLOR = 0xffe82d30;

	/**
	 * Shares the title background value, so by default the ok button and the title bar have the
	 * same colour.
	 */
	private static final int OK_BACK_COLOR = TITLE_BACK_COLOR;

	private static final int TITLE_FONT_COLOR = 0xffffffff;

	private static final int CANCEL_FONT_COLOR = 0xff666666;

	private static final int CONTENT_BACK_COLOR = 0xffffffff;

	/* 标题 */
	private String title;

	/* 内容 */
	private String content;

	/**
	 * Extra text slots with plain getters and setters; no colour or alignment logic touches them.
	 */
	private String leftContent;
	private String rightContent;

	/* 确定的按钮文字 */
	private String okText;

	/* 取消的按钮文字 */
	private String cancelText;

	/**
	 * Each colour field stays an unparsed string until its getter runs, so an invalid value is
	 * accepted here and only replaced by the default on read.
	 */
	private String titleBackColor;

	private String okBackColor;

	/* 标题的对齐方式,默认居中对齐 */
	private String titleFontPosition = "center";

	private String okFontColor;

	private String cancelBackColor;

	private String cancelFontColor;

	private String contentBackColor;

	private String contentFontColor;

	/**
	 * Content alignment starts as "center", the same as the title, and is returned as a raw
	 * string.
	 */
	private String contentFontPosition = "center";

	/* 标题的文字颜色 */
	private String titleFontColor;
	
	/**
	 * A plain flag that this class only stores and returns.
	 */
	private boolean isCancel;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOkText() {
		return okText;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	/**
	 * Starts from the default so that any exception from parseColor, for a null or malformed
	 * string, keeps the default: "#ff0000" gives 0xffff0000, while "red1" gives 0xff24a056.
	 */
	public int getTitleBackColor() {
		int c = TITLE_BACK_COLOR;
		try {
			c = Color.parseColor(titleBackColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setTitleBackColor(String titleBackColor) {
		this.titleBackColor = titleBackColor;
	}

	/**
	 * Same parse-or-default pattern, with OK_BACK_COLOR as the fallback.
	 */
	public int getOkBackColor() {
		int c = OK_BACK_COLOR;
		try {
			c = Color.parseColor(okBackColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setOkBackColor(String okBackColor) {
		this.okBackColor = okBackColor;
	}

	/**
	 * Same parse-or-default pattern, falling back to white.
	 */
	public int getTitleFontColor() {
		int c = TITLE_FONT_COLOR;
		try {
			c = Color.parseColor(titleFontColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setTitleFontColor(String titleFontColor) {
		this.titleFontColor = titleFontColor;
	}

	public String getTitleFontPosition() {
		return titleFontPosition;
	}

	public void setTitleFontPosition(String titleFontPosition) {
		this.titleFontPosition = titleFontPosition;
	}

	/**
	 * Same parse-or-default pattern, with OK_FONT_COLOR as the fallback.
	 */
	public int getOkFontColor() {
		int c = OK_FONT_COLOR;
		try {
			c = Color.parseColor(okFontColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setOkFontColor(String okFontColor) {
		this.okFontColor = okFontColor;
	}

	/**
	 * Same parse-or-default pattern, with CANCEL_BACK_COLOR as the fallback.
	 */
	public int getCancelBackColor() {
		int c = CANCEL_BACK_COLOR;
		try {
			c = Color.parseColor(cancelBackColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setCancelBackColor(String cancelBackColor) {
		this.cancelBackColor = cancelBackColor;
	}

	/**
	 * Same parse-or-default pattern, with CANCEL_FONT_COLOR as the fallback.
	 */
	public int getCancelFontColor() {
		int c = CANCEL_FONT_COLOR;
		try {
			c = Color.parseColor(cancelFontColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setCancelFontColor(String cancelFontColor) {
		this.cancelFontColor = cancelFontColor;
	}

	/**
	 * Same parse-or-default pattern, falling back to white.
	 */
	public int getContentBackColor() {
		int c = CONTENT_BACK_COLOR;
		try {
			c = Color.parseColor(contentBackColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setContentBackColor(String contentBackColor) {
		this.contentBackColor = contentBackColor;
	}

	/**
	 * Same parse-or-default pattern, with CONTENT_FONT_COLOR as the fallback.
	 */
	public int getContentFontColor() {
		int c = CONTENT_FONT_COLOR;
		try {
			c = Color.parseColor(contentFontColor);
		} catch (Exception e) {
		}
		return c;
	}

	public void setContentFontColor(String contentFontColor) {
		this.contentFontColor = contentFontColor;
	}

	public String getContentFontPosition() {
		return contentFontPosition;
	}

	public void setContentFontPosition(String contentFontPosition) {
		this.contentFontPosition = contentFontPosition;
	}

	public String getLeftContent() {
		return leftContent;
	}

	public void setLeftContent(String content) {
		this.leftContent = content;
	}

	public String getRightContent() {
		return rightContent;
	}

	public void setRightContent(String content) {
		this.rightContent = content;
	}

	
	public boolean isCancel() {
		return isCancel;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * Prints the raw colour strings, not the parsed ints, and leaves out leftContent, rightContent
	 * and isCancel.
	 */
	@Override
	public String toString() {
		return "DialogModel [title=" + title + ", content=" + content
				+ ", okText=" + okText + ", cancelText=" + cancelText
				+ ", titleFontColor=" + titleFontColor
				+ ", titleFontPosition=" + titleFontPosition
				+ ", titleBackColor=" + titleBackColor + ", okBackColor="
				+ okBackColor + ", okFontColor=" + okFontColor
				+ ", cancelBackColor=" + cancelBackColor
				+ ", cancelFontColor=" + cancelFontColor
				+ ", contentBackColor=" + contentBackColor
				+ ", contentFontColor=" + contentFontColor
				+ ", contentFontPosition=" + contentFontPosition + "]";
	}

}
