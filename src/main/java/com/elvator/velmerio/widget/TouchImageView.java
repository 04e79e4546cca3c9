/*
 * Shows one image through its own matrix, fitting and centring it on each new drawable or size
 * change, then lets a pinch zoom it and a drag move it once it is zoomed. mScale tracks zoom
 * relative to the fitted size and is shared by the scale listener, the drag code and the parent
 * intercept request. After every scale or drag, keepInBounds shifts the image so that each
 * direction either fills the view or is centred.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView。The image starts fitted and centred; zoom is kept between 1x and
 * 4x of the fitted size, and a zoomed image can be dragged.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * 1 means the fitted size; fitImage resets it, and onScale keeps it between 1 and MAX_SCALE.
     */
    private float mScale = 1f;
    private boolean mDragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                // The factor is recomputed from the clamped target so the matrix and mScale stay
                // in step; at 3.5 with factor 1.5 the target is capped at 4, and only 4 / 3.5 ≈
                // 1.14 is applied.
                factor = target / mScale;
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片按比例缩放到View内并居中 */
    private void fitImage() {
        Drawable d = getDrawable();
        // The ImageView constructor can set a drawable before this class's fields exist, so
        // mMatrix may be null; a zero size means no layout yet, and onSizeChanged refits later.
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    /** 拖动和缩放后不留出多余的空白：比View小的一边居中，大的一边贴边 */
    private void keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // Example: in a view 1000 wide, an image 800 wide at left 50 gets dx = 100 - 50 = 50
            // to centre it, and an image 2000 wide at left 30 gets dx = -30.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && !mScaleDetector.isInProgress() && mScale > 1f) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    keepInBounds();
                }
                // Updated on every move, even when not dragging, so the next drag step starts from
                // the current finger.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger stops dragging until the next first-finger down.
                mDragging = false;
                break;
        }
        // 放大时由本View处理拖动，否则交给ViewPager翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        // Consuming every event keeps the whole gesture, including the rest of a pinch, coming to
        // this view.
        return true;
    }
}
