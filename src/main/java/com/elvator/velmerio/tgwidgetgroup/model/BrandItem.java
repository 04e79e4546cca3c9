/*
 * One brand entry with an image URL and a click URL.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class BrandItem  extends BaseItem{

    public String imageUrl;

    public String clickUrl;
}
