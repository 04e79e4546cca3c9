/*
 * One classify entry: title, click URL and hot flag.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

public class ClassifyItem extends BaseItem{

    public boolean hot;

    public String clickUrl;

    public String title;
}
