package com.elvator.velmerio.widget.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip of a view about the vertical axis through (centerX, centerY). The first half turns the
 * old face edge-on, the second half turns the new face in unmirrored; the listener gets every
 * frame's interpolated time so the caller can swap faces past 0.5.
 */
public class RotateAnimation extends Animation {

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    private static final long DURATION = 600L;
    /** Distance the view moves away from the camera when edge-on. */
    private static final float DEPTH_Z = 300f;

    private final float mCenterX;
    private final float mCenterY;
    /** true turns one way (right edge away), false the other. */
    private final boolean mDirection;
    private Camera mCamera;
    private InterpolatedTimeListener mListener;

    public RotateAnimation(float centerX, float centerY, boolean direction) {
        mCenterX = centerX;
        mCenterY = centerY;
        mDirection = direction;
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mListener != null) {
            mListener.interpolatedTime(interpolatedTime);
        }
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime > 0.5f) {
            // second half: the new face comes from -90 back to 0
            degrees -= 180f;
        }
        if (!mDirection) {
            degrees = -degrees;
        }
        float depth = DEPTH_Z * (float) Math.sin(Math.toRadians(Math.abs(degrees)));
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0f, 0f, depth);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
