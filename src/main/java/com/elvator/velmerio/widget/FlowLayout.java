/*
 * Flow layout that reports taps on its children together with their index. One shared click
 * listener goes on every existing child when a listener is set, and on each child added
 * afterwards.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可点击的流式布局：点击任一子View时回调该View及其序号。
 */
public class FlowLayout extends FlowViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View child, int index);
    }

    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mChildClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The index is looked up at click time, so it follows later adds and removes, and
                // it counts GONE children too.
                mOnItemClickListener.onItemClick(v, indexOfChild(v));
            }
        }
    };

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(mChildClick);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Children added before any listener is set get their click handler from
        // setOnItemClickListener instead.
        if (mOnItemClickListener != null) {
            child.setOnClickListener(mChildClick);
        }
    }
}
