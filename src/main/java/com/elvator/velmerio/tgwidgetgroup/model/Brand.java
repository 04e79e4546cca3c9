/*
 * Brand control, shown only when its data holds at least one item.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class Brand extends BaseControl{

    public BrandItems data;
}
