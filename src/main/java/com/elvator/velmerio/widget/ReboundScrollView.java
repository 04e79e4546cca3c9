/*
 * Turns a downward pull at the top of the scroll into extra height on a chosen head view, then
 * animates that extra height back to zero when the finger lifts or the gesture is cancelled.
 * onInterceptTouchEvent takes the gesture once the finger passes the touch slop at scroll offset
 * 0. onTouchEvent grows or shrinks mStretch and writes it into the head view's layout height, and
 * rebound drives mStretch back to 0 with an animator. A stretch only runs while a visible head
 * view is set.
 */
package com.elvator.velmerio.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose head view stretches when the content is pulled down at the top and springs
 * back to its own height on release.
 */
public class ReboundScrollView extends ScrollView {

    /** Half of the finger's travel goes into the stretch. */
    private static final float DAMPING = 0.5f;
    /**
     * Upper limit of the stretch in dp, turned into pixels in the constructor; at density 3 this
     * is 450 px.
     */
    private static final int MAX_STRETCH_DP = 150;
    private static final long REBOUND_DURATION = 300L;

    private View mHeadView;
    /** The head view's layout height and measured height before stretching. */
    private int mHeadLpHeight;
    private int mHeadHeight;
    /**
     * Extra pixels added to the head view's saved height; 0 means not stretched, and it stays
     * between 0 and mMaxStretch.
     */
    private float mStretch;
    private float mDownY;
    private float mLastY;
    private final int mTouchSlop;
    private final int mMaxStretch;
    private ValueAnimator mRebound;

    public ReboundScrollView(Context context) {
        this(context, null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxStretch = (int) (MAX_STRETCH_DP * context.getResources().getDisplayMetrics().density);
        // Turns off the platform's edge glow so only the stretched head view shows the pull.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Selects the child that stretches; a different view first returns the old one to its height.
     */
    public void setHeadView(View headView) {
        if (mHeadView == headView) {
            return;
        }
        reset();
        mHeadView = headView;
    }

    private void reset() {
        if (mRebound != null) {
            mRebound.cancel();
        }
        // With mStretch at 0, applyStretch writes back the layout height saved when the stretch
        // began, so the head view regains its own size.
        if (mHeadView != null && mStretch > 0) {
            mStretch = 0;
            applyStretch();
        }
        mStretch = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the finger must travel more than the slop
                // downward in total before the gesture is taken from the children.
                if (canStretch() && getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
                    // Deltas start from here, so the slop already travelled is not added to the
                    // stretch.
                    mLastY = ev.getY();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStretch()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - mLastY;
                mLastY = y;
                if (getScrollY() == 0 && (dy > 0 || mStretch > 0)) {
                    // A new stretch stops any running spring-back and saves the head view's
                    // heights once, so the restore value is the unstretched size.
                    if (mStretch == 0) {
                        if (mRebound != null) {
                            mRebound.cancel();
                        }
                        mHeadLpHeight = mHeadView.getLayoutParams().height;
                        mHeadHeight = mHeadView.getHeight();
                    }
                    // Half the move is added and the result clamped; stretch 30 with a move of -80
                    // gives 30 - 40 = -10, clamped to 0, which restores the head view.
                    mStretch = Math.max(0, Math.min(mMaxStretch, mStretch + dy * DAMPING));
                    applyStretch();
                    // Consuming the move keeps the ScrollView from scrolling while the head view
                    // is stretched.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStretch > 0) {
                    rebound();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canStretch() {
        return mHeadView != null && mHeadView.getVisibility() == View.VISIBLE;
    }

    private void applyStretch() {
        ViewGroup.LayoutParams lp = mHeadView.getLayoutParams();
        lp.height = mStretch > 0 ? mHeadHeight + (int) mStretch : mHeadLpHeight;
        mHeadView.setLayoutParams(lp);
    }

    private void rebound() {
        // Each frame writes the animated value through applyStretch, and the final 0 puts back the
        // saved layout height.
        mRebound = ValueAnimator.ofFloat(mStretch, 0f);
        mRebound.setDuration(REBOUND_DURATION);
        mRebound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mHeadView == null) {
                    return;
                }
                mStretch = (Float) animation.getAnimatedValue();
                applyStretch();
            }
        });
        mRebound.start();
    }
}
