/*
 * Plain holder for a title, subtitle and theme number; toString leaves out theme.
 */
package com.elvator.velmerio.model;

public class AppTitleInfo {
	public String title,subTitle;

	public int theme;

	@Override
	public String toString() {
		return "AppTitleInfo{" +
				"title='" + title + '\'' +
				", subTitle='" + subTitle + '\'' +
				'}';
	}
}
