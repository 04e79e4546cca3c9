/*
 * List of TabBarItem entries forming a TabBar control's data.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class TabBarItems {

    public List<TabBarItem> items;
}
