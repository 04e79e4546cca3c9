/*
 * Ad poster data: title, layout type and items, checked together for visibility.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class AdPosterItems {

    public String title;

    public int type;

    public List<AdPosterItem> items;
}
