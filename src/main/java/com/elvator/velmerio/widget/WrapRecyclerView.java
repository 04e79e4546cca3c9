/*
 * Turns a click on any item view into a callback that carries the view's adapter position. A
 * single shared click listener is put on child views in two ways: on each child as it attaches to
 * the window while a listener is set, and on all current children whenever setOnItemClickListener
 * runs. On a click, it looks up the view's adapter position and forwards it.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an item click listener. The position passed is the adapter position of the
 * clicked item view.
 */
public class WrapRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // NO_POSITION comes back for a view that is being removed, or when the adapter has
            // changed and no layout has run since; such clicks are dropped.
            int position = getChildAdapterPosition(v);
            if (mOnItemClickListener != null && position != NO_POSITION) {
                mOnItemClickListener.onItemClick(v, position);
            }
        }
    };

    public WrapRecyclerView(Context context) {
        super(context);
        init();
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A recycled view may still carry mItemClick after the listener was cleared; the
                // null check in onClick then ignores the click.
                if (mOnItemClickListener != null) {
                    view.setOnClickListener(mItemClick);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Children already on screen get no new attach callback, so they are updated here; a null
        // listener also clears their click handler.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener == null ? null : mItemClick);
        }
    }
}
