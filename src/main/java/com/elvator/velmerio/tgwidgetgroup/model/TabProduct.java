/*
 * Row the fragment builds from one or two type 2 products, always visible.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class TabProduct extends BaseControl {

    public List<Product> products;
}
