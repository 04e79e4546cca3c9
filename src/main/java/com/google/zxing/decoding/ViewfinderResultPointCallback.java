/*
 * Receives candidate points from the decoder on the decode thread, scales them from preview-frame
 * pixels to the viewfinder's pixels, and adds them to the view.
 */
package com.google.zxing.decoding;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;

/**
 * Shows the points the decoder finds on the viewfinder, mapped from preview-frame coordinates to
 * the view (the preview is turned by 90 degrees in portrait).
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView mViewfinderView;
    private final CameraManager mCameraManager;

    ViewfinderResultPointCallback(ViewfinderView viewfinderView, CameraManager cameraManager) {
        mViewfinderView = viewfinderView;
        mCameraManager = cameraManager;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        float frameW = mCameraManager.getPreviewWidth();
        float frameH = mCameraManager.getPreviewHeight();
        float viewW = mViewfinderView.getWidth();
        float viewH = mViewfinderView.getHeight();
        // Until the preview size is known a point cannot be scaled, so it is dropped.
        if (frameW <= 0 || frameH <= 0) {
            return;
        }
        if (mCameraManager.isPortrait()) {
            // In portrait the frame's y axis becomes the view's x axis, flipped: with a 480-high
            // frame and a 720-wide view, y=120 gives x=(480-120)*720/480=540.
            mViewfinderView.addPossibleResultPoint(new ResultPoint(
                    (frameH - point.getY()) * viewW / frameH, point.getX() * viewH / frameW));
        } else {
            mViewfinderView.addPossibleResultPoint(new ResultPoint(
                    point.getX() * viewW / frameW, point.getY() * viewH / frameH));
        }
    }
}
