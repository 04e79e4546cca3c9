/*
 * Theme product control, hidden unless its data has at least four items.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ThemeProduct extends BaseControl{

    public ThemeProductItems data;
}
