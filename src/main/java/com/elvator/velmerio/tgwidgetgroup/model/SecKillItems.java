/*
 * SecKill data: start, end, interval and server time values, an image and click URL, and
 * ThemeProductItem entries.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class SecKillItems extends BaseItem {

    public long endTime;

    public String imageUrl;

    public long startTime;

    public long interval;

    public long serverTime;

    public String clickUrl;

    public List<ThemeProductItem> items;
}
