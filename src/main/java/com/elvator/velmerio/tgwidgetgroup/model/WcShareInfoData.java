/*
 * Plain holder for share text fields, an image URL and a target URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class WcShareInfoData {

	public String title;
	public String subTitle;
	public String friendTitle;
	public String imageUrl;
	public String url;

}
