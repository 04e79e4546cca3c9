/*
 * Runs on the decode thread's looper. Each decode message carries one YUV preview frame, which is
 * binarized and passed to a MultiFormatReader whose hints are set once in the constructor. Every
 * frame gets exactly one reply to the capture handler, and the reader is reset after every
 * attempt.
 */
package com.google.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velmerio.codescan.R;

import java.util.Map;

/**
 * Decodes one preview frame (R.id.decode, obj = YUV bytes, arg1/arg2 = width/height) and answers
 * the capture handler with R.id.decode_succeeded (obj = Result, data = the frame as a bitmap) or
 * R.id.decode_failed. R.id.quit stops the decode thread.
 */
final class DecodeHandler extends Handler {
    private final CaptureActivityHandler mCaptureHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Once this is false, every later message is ignored, including decode requests that are still
     * queued.
     */
    private boolean mRunning = true;

    DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
        mCaptureHandler = captureHandler;
        mReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!mRunning) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            mRunning = false;
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        // A zero size, or data shorter than width*height luminance bytes, is skipped and reported
        // as a failure; for example, a 640x480 frame needs at least 307200 bytes.
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            // the whole frame: a code anywhere in view is found, whatever its orientation
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try {
                rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                // Runs whether or not a code was found, so each decodeWithState starts without
                // state from the previous frame.
                mReader.reset();
            }
        }

        if (rawResult != null) {
            Message message = Message.obtain(mCaptureHandler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // source is non-null here because rawResult can only have been set after source was
            // built.
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels,
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The capture handler answers a failure by requesting the next frame.
            Message.obtain(mCaptureHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
