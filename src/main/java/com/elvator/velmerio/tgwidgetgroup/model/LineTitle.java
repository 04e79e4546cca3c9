/*
 * Title row control, visible only when its data has a non-empty title.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class LineTitle extends BaseControl{

    public LineTitleItem data;
}
