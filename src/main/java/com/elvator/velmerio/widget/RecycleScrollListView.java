/*
 * Builds a vertical scrolling list from a BaseAdapter and keeps adapter views only for rows near
 * the visible part. One LinearLayout holds a FrameLayout wrapper per row and, if added, the footer
 * as its last child. rebuild runs on setAdapter and on every data change: it matches the wrapper
 * count to the adapter and binds each row. Scroll changes call recycleFarRows, which moves the
 * views of distant rows into mScrapViews and binds rows that come near again, and bindRow takes
 * views from that scrap list before the adapter inflates new ones.
 */
package com.elvator.velmerio.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling list built from a BaseAdapter. The list content holds one wrapper per adapter row,
 * then the footer. The adapter gets the row's wrapper as parent and may size it. Rows more than a
 * screen away from the visible part give their view up for reuse, leaving the wrapper empty.
 */
public class RecycleScrollListView extends MyScrollView {

    private LinearLayout mListContent;
    private BaseAdapter mAdapter;
    private View mFooterView;
    /**
     * Detached row views waiting to go back to the adapter as convertView; taken from the end, so
     * the most recently freed view is reused first.
     */
    private final List<View> mScrapViews = new ArrayList<>();
    private OnSizeChangedListener mOnSizeChangedListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public RecycleScrollListView(Context context) {
        this(context, null);
    }

    public RecycleScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListContent = new LinearLayout(context);
        mListContent.setOrientation(LinearLayout.VERTICAL);
        addView(mListContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The adapter must be non-null because it is registered at once; the old adapter is
     * unregistered so its changes no longer rebuild this list.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    /**
     * New wrappers are inserted at index getRowCount(), which keeps this footer after every row.
     */
    public void addFooterView(View footer) {
        mFooterView = footer;
        mListContent.addView(footer);
    }

    public ViewGroup getListContent() {
        return mListContent;
    }

    /**
     * Counts the row wrappers, relying on the footer being the last child.
     */
    private int getRowCount() {
        return mListContent.getChildCount() - (mFooterView == null ? 0 : 1);
    }

    /**
     * The first row whose bottom lies below the scroll offset; 0 before layout.
     */
    public int getFirstVisibleIndex() {
        // Example: with rows 100 px tall and scroll offset 250, the result is row 2, whose bottom
        // at 300 is the first past 250.
        int scrollY = getScrollY();
        for (int i = 0; i < getRowCount(); i++) {
            if (mListContent.getChildAt(i).getBottom() > scrollY) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scrolls smoothly to (x, y) in the given time.
     */
    public void startSrcoll(int x, int y, int duration) {
        ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x),
                PropertyValuesHolder.ofInt("scrollY", y)).setDuration(duration).start();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    private void rebuild() {
        int count = mAdapter.getCount();
        // Extra rows come off the end, just before the footer, and their views are kept as scrap.
        while (getRowCount() > count) {
            ViewGroup wrapper = (ViewGroup) mListContent.getChildAt(getRowCount() - 1);
            recycleRow(wrapper);
            mListContent.removeView(wrapper);
        }
        while (getRowCount() < count) {
            mListContent.addView(new FrameLayout(getContext()), getRowCount(),
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Binding every row also refreshes views already shown; recycleFarRows then empties the
        // distant rows again.
        for (int i = 0; i < count; i++) {
            bindRow(i, (ViewGroup) mListContent.getChildAt(i));
        }
        recycleFarRows();
    }

    private void bindRow(int position, ViewGroup wrapper) {
        // The wrapper's own view is offered first, then a scrap view, so the adapter can rebind
        // instead of inflating.
        View convertView = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
        if (convertView == null && !mScrapViews.isEmpty()) {
            convertView = mScrapViews.remove(mScrapViews.size() - 1);
        }
        // Emptying the wrapper detaches the old view, so the adapter's result, which may be that
        // same view, has no parent when it is added.
        wrapper.removeAllViews();
        wrapper.addView(mAdapter.getView(position, convertView, wrapper));
    }

    private void recycleRow(ViewGroup wrapper) {
        if (wrapper.getChildCount() > 0) {
            mScrapViews.add(wrapper.getChildAt(0));
            wrapper.removeAllViews();
        }
    }

    /**
     * Keeps views only in rows within one screen height above or below the visible part.
     */
    private void recycleFarRows() {
        int height = getHeight();
        // Height 0 means no layout yet, and onScrollChanged can call this before any adapter is
        // set.
        if (height == 0 || mAdapter == null) {
            return;
        }
        // Example: height 800 and scroll offset 1000 keep views in rows overlapping 200 to 2600,
        // and a row starting at 2700 gives its view up.
        int top = getScrollY() - height;
        int bottom = getScrollY() + height * 2;
        for (int i = 0; i < getRowCount(); i++) {
            ViewGroup wrapper = (ViewGroup) mListContent.getChildAt(i);
            boolean near = wrapper.getBottom() >= top && wrapper.getTop() <= bottom;
            if (!near) {
                recycleRow(wrapper);
            } else if (wrapper.getChildCount() == 0) {
                bindRow(i, wrapper);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        recycleFarRows();
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnScrollListener extends MyScrollView.OnScrollListener {
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
