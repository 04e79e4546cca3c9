/*
 * Runs the scan loop on the UI side. The constructor starts a DecodeThread and the camera preview,
 * then sends preview frames one at a time to the decode thread's handler, which answers with
 * decode_succeeded or decode_failed. A failure asks for the next frame only while the state is
 * PREVIEW. A success moves to SUCCESS, so frames stop until restart_preview arrives. Auto focus is
 * re-requested in the same way, and quitSynchronously moves to DONE so that late results are
 * dropped.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.velmerio.codescan.MipcaActivityCapture;
import com.velmerio.codescan.R;

/**
 * Drives the capture screen: asks the camera for a preview frame, lets the decode thread read it,
 * asks for the next frame when nothing was found, and gives a result to the activity's
 * handleDecode. After a result, scanning pauses until R.id.restart_preview is sent.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaActivityCapture mActivity;
    private final CameraManager mCameraManager;
    private final DecodeThread mDecodeThread;
    private State mState;

    public CaptureActivityHandler(MipcaActivityCapture activity, CameraManager cameraManager) {
        mActivity = activity;
        mCameraManager = cameraManager;
        mDecodeThread = new DecodeThread(this,
                new ViewfinderResultPointCallback(activity.getViewfinderView(), cameraManager));
        mDecodeThread.start();
        // SUCCESS is set first because restartPreviewAndDecode only acts from SUCCESS; starting in
        // PREVIEW would mean the first frame is never requested.
        mState = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == R.id.auto_focus) {
            if (mState == State.PREVIEW) {
                mCameraManager.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (what == R.id.decode_succeeded) {
            // After quitSynchronously a result can still be queued; DONE drops it so handleDecode
            // is not called on a paused screen.
            if (mState == State.DONE) {
                return;
            }
            mState = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
            mActivity.handleDecode((Result) message.obj, barcode);
        } else if (what == R.id.decode_failed) {
            if (mState == State.PREVIEW) {
                // Each failed frame leads to exactly one new frame request, so frames are decoded
                // one after another rather than piling up.
                mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            }
        } else if (what == R.id.return_scan_result) {
            mActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            mActivity.finish();
        }
    }

    public void quitSynchronously() {
        mState = State.DONE;
        mCameraManager.stopPreview();
        // The quit message stops the decode thread's looper; join waits at most 500 ms so the UI
        // thread is not held by a slow decode.
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Replies the decode thread posted before quitting are removed here so none of them is
        // handled after the screen pauses.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
        removeMessages(R.id.auto_focus);
    }

    private void restartPreviewAndDecode() {
        // Acting only from SUCCESS means a restart_preview that arrives while already in PREVIEW
        // does not request a second frame.
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            mCameraManager.requestAutoFocus(this, R.id.auto_focus);
            mActivity.drawViewfinder();
        }
    }
}
