/*
 * Product control, always visible; the fragment pairs type 2 ones into TabProduct rows.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class Product extends BaseControl{

    public ProductItem data;
}
