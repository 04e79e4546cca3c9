/*
 * Owns the decode thread. run prepares a looper and creates a DecodeHandler limited to QR codes,
 * with a callback for candidate points. It then releases a latch, so getHandler can block until
 * that handler exists.
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the camera and UI are not blocked.
 */
final class DecodeThread extends Thread {
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivityHandler mCaptureHandler;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * Counted down once in run, after the handler is assigned; every getHandler call waits on it.
     */
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(CaptureActivityHandler captureHandler, ResultPointCallback resultPointCallback) {
        super("DecodeThread");
        mCaptureHandler = captureHandler;
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // Blocks the caller until run has built the handler; if the wait is interrupted, the
            // interrupt flag is restored and the returned handler may still be null.
            mHandlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mCaptureHandler, mHints);
        mHandlerInitLatch.countDown();
        Looper.loop();
    }
}
