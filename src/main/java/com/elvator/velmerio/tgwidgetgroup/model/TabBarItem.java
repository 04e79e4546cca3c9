/*
 * Serializable tab entry; the fragment receives one as the tabBarItem argument and requests its
 * httpUrl on every full refresh.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.io.Serializable;

public class TabBarItem  extends BaseItem implements Serializable{

    public String imageUrl;

    public String clickUrl;

    public String title;

    public String font;

    public String httpUrl;

    public String clickCode;

    public String activityImageUrl;

    public boolean selected;
}
