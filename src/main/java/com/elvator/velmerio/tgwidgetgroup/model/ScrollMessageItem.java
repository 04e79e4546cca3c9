/*
 * One scroll message entry with title, subtitle, image and click URLs.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ScrollMessageItem extends BaseItem {

    public String title;

    public String imageUrl;

    public String clickUrl;

    public String subTitle;
}
