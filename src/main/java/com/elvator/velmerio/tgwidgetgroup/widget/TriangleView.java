package com.elvator.velmerio.tgwidgetgroup.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The triangle marker under theme and category images: the tab bar's triangle.
 */
public class TriangleView extends TabBarTriangleView {

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
