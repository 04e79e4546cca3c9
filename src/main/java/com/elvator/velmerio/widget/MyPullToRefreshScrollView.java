/*
 * Vertical pull-to-refresh whose scrolling child is a new MyScrollView.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh around a MyScrollView. */
public class MyPullToRefreshScrollView extends VerticalPullToRefresh<MyScrollView> {

    public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is not passed on, so layout attributes stay on the wrapper instead of reaching the
        // inner scroll view.
        return new MyScrollView(context);
    }
}
