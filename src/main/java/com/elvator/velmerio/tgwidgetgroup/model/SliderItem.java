/*
 * One slider entry with title, image URL and click URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class SliderItem extends BaseItem {

    public String title;

    public String imageUrl;

    public String clickUrl;
}
