/*
 * Puts a RecycleScrollListView inside the vertical pull-to-refresh base; the XML attributes go to
 * the refresh container, while the list is built from the context alone.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh around a RecycleScrollListView. */
public class RecyclePullToRefreshScrollView extends VerticalPullToRefresh<RecycleScrollListView> {

    public RecyclePullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecycleScrollListView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecycleScrollListView(context);
    }
}
