/*
 * Slider control, shown only when its data has at least one item.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class Slider extends BaseControl{

    public SliderItems data;
}
