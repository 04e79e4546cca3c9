package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a view that scrolls vertically over its content (the first child, or the
 * page of a web view): ready to pull from the start at the top, from the end at the bottom.
 */
abstract class VerticalPullToRefresh<T extends ViewGroup> extends PullToRefreshBase<T> {

    VerticalPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The height the view scrolls over: its first child's; with none it is never at the bottom. */
    protected double getContentHeight() {
        View child = getRefreshableView().getChildAt(0);
        return child == null ? Double.POSITIVE_INFINITY : child.getHeight();
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return getRefreshableView().getScrollY() >= getContentHeight() - getRefreshableView().getHeight();
    }
}
