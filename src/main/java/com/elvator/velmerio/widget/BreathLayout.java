/*
 * Draws concentric stroked circles around one point and makes them "breathe" by looping their
 * transparency. init reads a top margin, base radius and colour from XML attributes and sets up
 * one shared Paint. setAnim then adds one ring view per count, each sized and offset so all rings
 * share a centre, and builds an AnimatorSet of alpha animators. The rings start invisible:
 * attaching to a window shows them and starts the set, detaching ends it, and mAnimationRunning
 * stops a double start or stop.
 */
package com.elvator.velmerio.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvator.velmerio.R;

import java.util.ArrayList;

public class BreathLayout extends RelativeLayout {

    private AnimatorSet mAnimatorSet;
    private Paint mPaint;
    private int mBreathColor = Color.rgb(255, 101, 100);
    /**
     * Default of 42.5dp converted with the screen density; init replaces it with the XML
     * attribute, or 0 when that attribute is absent.
     */
    private float mBreathInitRadius = dp2px(42.5f);
    /**
     * Extra radius in pixels for each ring: ring i is (i + 1) * 15 px wider than the base radius.
     */
    private int mBreathRadiusInterval = 15;
    /**
     * Number of rings built by setAnim; getAnimValues defines alpha ranges only for indexes 0 and
     * 1.
     */
    private int mBreathCount = 2;
    private int mDuration = 1400;
    private int mMarginTop = 0;
    private ArrayList<Animator> mAnimatorList;
    /**
     * Lets start and stop act only when the running state actually changes.
     */
    private boolean mAnimationRunning = false;

    private ArrayList<BreathView> mBreathViewList = new ArrayList<>();

    public BreathLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BreathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BreathLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private float dp2px(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Size and position of ring i. The side is twice (base radius + 5 + (i + 1) * interval), and
     * the top margin moves up by 5 + (i + 1) * interval, so every ring's centre stays at marginTop
     * + base radius. Example with base radius 100 and margin 0: ring 0 is 240 px with top -20,
     * ring 1 is 270 px with top -35, and both are centred at y = 100.
     */
    private RelativeLayout.LayoutParams getLayoutParams(int i) {
        int r = (int) (2 * ((mBreathInitRadius + 5) +
                (i + 1) * mBreathRadiusInterval));
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(r, r);
        // -1 is RelativeLayout.TRUE, which turns horizontal centring on.
        layoutParams.addRule(CENTER_HORIZONTAL, -1);
        layoutParams.topMargin = mMarginTop - 5 - ((i + 1) * mBreathRadiusInterval);
        layoutParams.leftMargin = 10;
        return layoutParams;
    }

    /**
     * delegate method for views you want to ripple
     */
    private BreathView getView(int position) {
        return new BreathView(getContext());
    }

    /**
     * Opposite alpha ranges for the two rings, so with reverse repeating one fades out while the
     * other fades in. Any index other than 0 or 1 gets {0, 0} and stays transparent.
     */
    private float[] getAnimValues(int i) {
        float[] fArr = new float[2];
        switch (i) {
            case 0:
                fArr[0] = 0.6f;
                fArr[1] = 0.05f;
                break;
            case 1:
                fArr[0] = 0.05f;
                fArr[1] = 0.6f;
                break;
        }
        return fArr;
    }

    private void setAnim() {

        mAnimatorSet = new AnimatorSet();
        mAnimatorList = new ArrayList<>();
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        for (int i = 0; i < mBreathCount; i++) {
            BreathView breathView = getView(i);
            addView(breathView, getLayoutParams(i));
            mBreathViewList.add(breathView);
            // "Alpha" makes ObjectAnimator drive the view's setAlpha. The -1 below repeats forever
            // and REVERSE plays each 1400 ms pass back, so alpha swings between the two values.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(breathView, "Alpha", getAnimValues(i));
            alpha.setRepeatCount(-1);
            alpha.setRepeatMode(ValueAnimator.REVERSE);
            alpha.setStartDelay(0);
            alpha.setDuration(mDuration);
            mAnimatorList.add(alpha);
        }
        mAnimatorSet.playTogether(mAnimatorList);
    }


    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index 0, 1 and 2 of the BreathLayout styleable (top margin, base
        // radius, colour); any missing one falls back to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BreathLayout);
        mMarginTop = typedArray.getDimensionPixelSize(0, 0);
        mBreathInitRadius = typedArray.getDimensionPixelSize(1, 0);
        mBreathColor = typedArray.getColor(2, 0);
        typedArray.recycle();
        // All rings share this Paint: a 2 px anti-aliased stroke, so only outlines are drawn.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBreathColor);
        mPaint.setStrokeWidth(2f);
        mPaint.setDither(true);

        // Must run after the attributes are read, because ring sizes and the paint colour depend
        // on them.
        setAnim();
    }

    public void startRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            for (BreathView breathView : mBreathViewList) {
                breathView.setVisibility(VISIBLE);
            }
            mAnimatorSet.start();
            mAnimationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (isRippleAnimationRunning()) {
            mAnimatorSet.end();
            mAnimationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return mAnimationRunning;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRippleAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRippleAnimation();
    }

    private class BreathView extends ImageView {

        public BreathView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The drawn circle is inset 5 px to match the 5 px added in getLayoutParams, so the
            // stroked circle's radius is base radius + (i + 1) * interval.
            float radius = Math.min(getWidth(), getHeight()) / 2.0f;
            canvas.drawCircle(radius, radius, radius - 5, mPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes whatever size each spec offers, whatever its mode; with the fixed r by r
            // layout params this is normally the ring's square size.
            int width = measureWidth(widthMeasureSpec);
            int height = measureHeight(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        private int measureWidth(int measureSpec) {
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            switch (specMode) {
                case MeasureSpec.EXACTLY:
                    //// We were told how big to be
                    break;
                case MeasureSpec.AT_MOST:
                    //// Child can be as large as it wants up the the specified size
                    break;
                case MeasureSpec.UNSPECIFIED:
                    ///// Let the child be whatever size it wants to
                    break;
            }
            return specSize;
        }

        /**
         * Determines the height of this view
         *
         * @param measureSpec A measureSpec packed into an int
         * @return The height of the view, honoring constraints from measureSpec
         */
        private int measureHeight(int measureSpec) {
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            switch (specMode) {
                case MeasureSpec.EXACTLY:
                    //// We were told how big to be
                    break;
                case MeasureSpec.AT_MOST:
                    //// Child can be as large as it wants up the the specified size
                    break;
                case MeasureSpec.UNSPECIFIED:
                    ///// Let the child be whatever size it wants to
                    break;
            }
            return specSize;
        }
    }
}
