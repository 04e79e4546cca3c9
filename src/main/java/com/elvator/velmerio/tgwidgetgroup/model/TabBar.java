/*
 * Tab bar control, always visible; its entries are TabBarItem objects.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class TabBar extends BaseControl {

    public TabBarItems data;
}
