/*
 * One ad poster entry with title, image URL and click URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class AdPosterItem extends BaseItem{

    public String title;

    public String imageUrl;

    public String clickUrl;
}
