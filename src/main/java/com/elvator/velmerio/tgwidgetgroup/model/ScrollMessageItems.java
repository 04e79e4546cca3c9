/*
 * List of ScrollMessageItem entries forming a ScrollMessage control's data.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class ScrollMessageItems {

    public List<ScrollMessageItem> items;
}
