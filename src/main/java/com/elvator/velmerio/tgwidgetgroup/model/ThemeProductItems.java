/*
 * Plain data record for a themed product block: an id, a click URL, an image URL and a list of
 * product items.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class ThemeProductItems extends BaseItem {

	public int id;
	public String clickUrl;
	public String imageUrl;

	public List<ThemeProductItem> items;

}
