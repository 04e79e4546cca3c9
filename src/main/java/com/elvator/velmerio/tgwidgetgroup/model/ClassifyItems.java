/*
 * Classify data: its own title, image and click URL, plus ClassifyItem entries.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class ClassifyItems extends BaseItem {

    public String clickUrl;

    public String title;

    public List<ClassifyItem> items;

    public String imageUrl;
}
