/*
 * Adds nothing to CirclePageIndicator. Only the two-argument constructor exists, so it can be
 * inflated from XML but not built in code with a single Context.
 */
package com.elvator.velmerio.widget.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The banner's dot indicator: ViewPagerIndicator's CirclePageIndicator.
 */
public class CirclePageIndicatorB extends CirclePageIndicator {

    public CirclePageIndicatorB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
