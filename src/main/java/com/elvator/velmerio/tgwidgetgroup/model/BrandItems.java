/*
 * Titled list of BrandItem entries held as a Brand control's data.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class BrandItems {

    public String title;

    public List<BrandItem> items;
}
