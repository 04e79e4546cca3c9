/*
 * Scrolling message control, shown only when its data holds at least one item.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ScrollMessage extends BaseControl {

    public ScrollMessageItems data;
}
