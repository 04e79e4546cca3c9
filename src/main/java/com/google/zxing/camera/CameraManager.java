/*
 * Wraps the old android.hardware.Camera API for scanning. openDriver opens the default camera
 * once, configures it and binds it to a surface. startPreview and stopPreview bracket the preview,
 * and requestPreviewFrame and requestAutoFocus each arm a one-shot callback that posts one message
 * to the given Handler. The handler fields also act as armed flags: each callback clears its field
 * before sending, and stopPreview clears both. Requests made while the camera is closed or not
 * previewing are ignored.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the SurfaceView and hands single preview frames
 * (and auto-focus results) to a Handler as messages.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * The focus result is delivered only after this delay; if the receiver requests focus again on
     * each message, it gets one focus cycle about every 1.5 s.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Upper bound on preview pixels: 1280*720 = 921,600.
     */
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private Handler mPreviewHandler;
    private int mPreviewMessage;
    private Handler mAutoFocusHandler;
    private int mAutoFocusMessage;

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Copied to a local because the field is cleared next; any further frame before the
            // next request then sends nothing.
            Handler handler = mPreviewHandler;
            if (handler != null) {
                // one frame per request
                mPreviewHandler = null;
                handler.obtainMessage(mPreviewMessage, mPreviewWidth, mPreviewHeight, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = mAutoFocusHandler;
            if (handler != null) {
                mAutoFocusHandler = null;
                // The message's obj is the boxed success flag.
                handler.sendMessageDelayed(handler.obtainMessage(mAutoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    public CameraManager(Context context) {
        mContext = context;
    }

    /**
     * @throws IOException when there is no camera or it cannot be opened (e.g. no permission)
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            Camera camera;
            try {
                // With no arguments, Camera.open opens the first back-facing camera and returns
                // null if there is none; a failure to connect throws RuntimeException, which is
                // rethrown as IOException.
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("cannot open camera", e);
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
            mCamera = camera;
            try {
                // Rejected parameters are only logged, and the camera stays open with its
                // defaults; readPreviewSize then reads the size actually in force.
                configure(camera);
            } catch (RuntimeException e) {
                Log.w(TAG, "camera parameters rejected", e);
            }
            readPreviewSize(camera);
        }
        // Runs on every call, so an already open camera can be bound to a new surface.
        mCamera.setPreviewDisplay(holder);
    }

    private void configure(Camera camera) {
        boolean portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Rotates only the on-screen preview; frame bytes sent to handlers keep the sensor's
        // orientation, and isPortrait lets receivers allow for that.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                // Picks the largest supported size within the cap: from 1920x1080, 1280x720 and
                // 640x480 it takes 1280x720. If none fits, the camera's default size is kept.
                if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is set only when supported; on other cameras a later autoFocus call can
        // throw, which requestAutoFocus catches.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
    }

    private void readPreviewSize(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    public void closeDriver() {
        if (mCamera != null) {
            // Preview is stopped first so the callbacks and handlers are cleared before the camera
            // is released.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            // Dropping both handlers turns any callback still in flight into a no-op.
            mPreviewHandler = null;
            mAutoFocusHandler = null;
            mPreviewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message what, with arg1/arg2 = frame width and
     * height and obj = the YUV (NV21) bytes.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = what;
            // A one-shot callback delivers one frame and then unregisters, which matches the
            // single message per request.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /** After focusing, message what is sent to handler (delayed, so focusing repeats). */
    public void requestAutoFocus(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mAutoFocusHandler = handler;
            mAutoFocusMessage = what;
            try {
                // If autoFocus throws, the handler is cleared and no message follows, so the
                // caller gets no repeat unless it requests again.
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException e) {
                // cameras without auto focus
                mAutoFocusHandler = null;
                Log.w(TAG, "autoFocus failed", e);
            }
        }
    }

    public boolean isPortrait() {
        // Reads the current configuration on each call, while configure applied the orientation
        // only once, when the camera was opened.
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /** The opened camera, null while the driver is closed. */
    public Camera getCamera() {
        return mCamera;
    }
}
