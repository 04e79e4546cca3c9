/*
 * List of SliderItem entries forming a Slider control's data.
 */
package com.elvator.velmerio.tgwidgetgroup.model;

import java.util.List;

public class SliderItems {

    public List<SliderItem> items;
}
