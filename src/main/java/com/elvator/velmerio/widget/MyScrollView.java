/*
 * Scroll view that forwards every scroll-offset change to one listener and derives touch and idle
 * states from touch events. When a drag ends, mSettleCheck polls the scroll position until it
 * stops moving and then reports idle. A new touch cancels any pending poll.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offsets and scroll state to one listener: state
 * {@link #SCROLL_STATE_TOUCH} while a finger drags it, {@link #SCROLL_STATE_IDLE} once the finger
 * is lifted and the scrolling has settled.
 */
public class MyScrollView extends ScrollView {

    public static final int SCROLL_STATE_TOUCH = 1;
    public static final int SCROLL_STATE_IDLE = 2;

    /**
     * Poll period of the settle check, in milliseconds as postDelayed takes it.
     */
    private static final int SETTLE_CHECK_MS = 50;

    private OnScrollListener mOnScrollListener;
    private int mLastScrollY;

    private final Runnable mSettleCheck = new Runnable() {
        @Override
        public void run() {
            // Idle is reported once, when two polls in a row see the same offset. For example,
            // lifting at 400 and reading 520 at the first poll re-posts the check; reading 520
            // again at the next poll reports idle.
            if (getScrollY() == mLastScrollY) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(SCROLL_STATE_IDLE);
                }
            } else {
                mLastScrollY = getScrollY();
                postDelayed(this, SETTLE_CHECK_MS);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a pending settle check from the previous gesture, so no idle report
                // arrives during this drag.
                removeCallbacks(mSettleCheck);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOnScrollListener != null) {
                    // Sent on every move event, so the listener may get it many times in one drag.
                    mOnScrollListener.onScrollStateChanged(SCROLL_STATE_TOUCH);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastScrollY = getScrollY();
                postDelayed(mSettleCheck, SETTLE_CHECK_MS);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Also fires for fling and programmatic scrolls, not only drags.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScrollStateChanged(int scrollState);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
