/*
 * Shows a bitmap through an image matrix that the user can pinch and drag, while the image keeps
 * covering a centred square whose side is the width minus twice the padding. fitImage sets the
 * starting matrix once per bitmap or size change. onScale and onTouchEvent post-multiply the same
 * matrix, keep the zoom between the initial scale and four times that, and call checkBorder to
 * pull the edges back over the square. clipAndSave maps the square back into drawable coordinates,
 * then scales it to the re-read source bitmap and crops.
 */
package com.elvator.velmerio.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.elvator.velmerio.utils.BitmapUtil;


/**
 * Image under the crop square: pinch to zoom and drag, always covering the square. clipAndSave
 * crops the source file (re-read by BitmapUtil.loadBitmap, turned by its EXIF rotation like the
 * shown bitmap) to the part inside the square.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The cap is relative to mInitScale: at most four times the covering scale.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array reused by getScale to avoid allocating on every scale event.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private int mHorizontalPadding;
    private float mInitScale = 1f;
    private boolean mFitted;
    private float mLastX;
    private float mLastY;
    /**
     * Pointer count behind the current drag origin; it is reset to 0 on up or cancel, so the next
     * down starts a fresh origin.
     */
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int padding) {
        mHorizontalPadding = padding;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing the flag makes fitImage work out a new matrix. If the view is not measured yet,
        // fitImage returns early and the fit happens in onLayout.
        mFitted = false;
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change fits the image again and drops any zoom or drag; layout passes without a
        // change keep the matrix because mFitted stays true.
        if (changed) {
            mFitted = false;
        }
        fitImage();
    }

    private int getFrameSide() {
        return getWidth() - 2 * mHorizontalPadding;
    }

    private int getFrameTop() {
        return (getHeight() - getFrameSide()) / 2;
    }

    /** Centres the image and scales it so it just covers the crop square. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (mFitted || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        int side = getFrameSide();
        // The larger ratio makes the shorter image side fill the square: a 600x400 image into side
        // 960 gives max(1.6, 2.4) = 2.4, which shows it at 1440x960.
        mInitScale = Math.max(side * 1f / dw, side * 1f / dh);
        mMatrix.reset();
        // Translating first centres the image in the view, and scaling about the view centre then
        // keeps it centred.
        mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
        mFitted = true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // MSCALE_X is the overall scale because the matrix only ever gets translations and equal x
        // and y scales.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /** Moves the image back so no part of the crop square is left uncovered. */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        float left = mHorizontalPadding;
        float right = getWidth() - mHorizontalPadding;
        float top = getFrameTop();
        float bottom = top + getFrameSide();
        float dx = 0;
        float dy = 0;
        // The scale never drops below mInitScale, so the image is at least as large as the square
        // on both axes, and moving one edge per axis closes any gap.
        if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Example: at scale 2.4 with mInitScale 2.4, a pinch factor of 0.8 would give 1.92, so the
        // factor becomes 1 and the image does not shrink.
        if (scale * factor < mInitScale) {
            factor = mInitScale / scale;
        } else if (scale * factor > mInitScale * MAX_ZOOM) {
            factor = mInitScale * MAX_ZOOM / scale;
        }
        // Scaling about the fingers' focus can expose a square edge; checkBorder then shifts the
        // image back before the matrix is applied.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBorder();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, and the same events drive the drag below, so a
        // pinch both zooms and pans by the movement of the pointers' centre.
        mScaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Centre of all pointers; a MotionEvent always carries at least one, so count is never
        // zero.
        x /= count;
        y /= count;
        // A finger added or lifted moves the centre point: start again from there.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    // Moves by the change in the centroid since the last event, then clamps so the
                    // square stays covered.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
        }
        // Returning true keeps the whole gesture, so MOVE events keep arriving.
        return true;
    }

    /**
     * Crops srcPath to what the square shows and writes it as JPEG to outPath. Returns false when
     * nothing is shown, the source cannot be read or the file cannot be written.
     */
    public boolean clipAndSave(String srcPath, String outPath) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        RectF rect = getMatrixRectF();
        // The mapped width divided by the intrinsic width is the total scale now applied.
        float scale = rect.width() / dw;
        float side = getFrameSide() / scale;
        // Example: padding 60, rect.left -300 and scale 2.4 give left = 360/2.4 = 150 drawable
        // pixels.
        float left = (mHorizontalPadding - rect.left) / scale;
        float top = (getFrameTop() - rect.top) / scale;

        Bitmap source = null;
        Bitmap clip = null;
        try {
            source = BitmapUtil.loadBitmap(srcPath, true);
            if (source == null) {
                return false;
            }
            // The source can have a different size from the shown bitmap: 3000 px wide against 600
            // gives ratio 5. The mapping holds only if the source has the same orientation as the
            // shown image.
            float ratioX = source.getWidth() * 1f / dw;
            float ratioY = source.getHeight() * 1f / dh;
            // Clamped so rounding cannot start the crop before the source origin or run past its
            // right and bottom edges.
            int x = Math.max(0, Math.round(left * ratioX));
            int y = Math.max(0, Math.round(top * ratioY));
            int w = Math.min(source.getWidth() - x, Math.round(side * ratioX));
            int h = Math.min(source.getHeight() - y, Math.round(side * ratioY));
            if (w <= 0 || h <= 0) {
                return false;
            }
            // createBitmap can return the source itself when the area is the whole bitmap; the
            // finally block checks for this so that bitmap is recycled only once.
            clip = Bitmap.createBitmap(source, x, y, w, h);
            return BitmapUtil.saveBitmap(outPath, clip);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } finally {
            if (clip != null && clip != source) {
                clip.recycle();
            }
            if (source != null) {
                source.recycle();
            }
        }
    }
}
