/*
 * Draws the scan overlay on every frame: a mask around a centred square, corner marks in the frame
 * colour, a scan line moving down the square, and candidate points added from the decode thread.
 * While a result bitmap is set, it is drawn inside the square instead and the redraw loop stops
 * until drawViewfinder clears it. The point list is swapped for a fresh one on each draw, so each
 * batch of points is shown once.
 */
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.velmerio.codescan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：框外半透明遮罩，框的四角，上下移动的扫描线，以及识别过程中发现的可能的定位点。
 * Result points are given in this view's coordinates.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMaskColor;
    private final int mResultColor;
    private final int mResultPointColor;
    private int mFrameColor;
    private Drawable mScanLine;
    /**
     * -1 lies above any frame top, so the first draw puts the line at the top of the square.
     */
    private int mScanLineTop = -1;
    private final int mCornerLength;
    private final int mCornerWidth;
    private final int mLineStep;
    private Bitmap mResultBitmap;
    private List<ResultPoint> mPossibleResultPoints = new ArrayList<ResultPoint>();
    private final Rect mFrame = new Rect();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskColor = getResources().getColor(R.color.viewfinder_mask);
        mResultColor = getResources().getColor(R.color.result_view);
        mResultPointColor = getResources().getColor(R.color.possible_result_points);
        mFrameColor = getResources().getColor(R.color.bg_green);
        mScanLine = getResources().getDrawable(R.drawable.qrcode_scan_line);
        float density = getResources().getDisplayMetrics().density;
        mCornerLength = (int) (20 * density);
        mCornerWidth = (int) (4 * density);
        // The step is at least one pixel, so the line still moves on low-density screens.
        mLineStep = Math.max(1, (int) (3 * density));
    }

    public void setFrameColor(int color) {
        mFrameColor = color;
        invalidate();
    }

    public void setFrameScanLine(int drawableRes) {
        mScanLine = getResources().getDrawable(drawableRes);
        invalidate();
    }

    /** 取景框：居中的正方形，边长为宽、高中较小者的 5/8 */
    public Rect getFrame() {
        // For example, a 1080x1920 view gives side 675, left (1080-675)/2=202 and top
        // (1920-675)/2=622.
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        mFrame.set(left, top, left + side, top + side);
        return mFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect frame = getFrame();
        int width = getWidth();
        int height = getHeight();

        // The mask switches to the result colour while a result bitmap is shown.
        mPaint.setColor(mResultBitmap != null ? mResultColor : mMaskColor);
        // Four rectangles cover the areas above, left of, right of and below the square, leaving
        // its inside clear.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        if (mResultBitmap != null) {
            mPaint.setAlpha(0xff);
            canvas.drawBitmap(mResultBitmap, null, frame, mPaint);
            // Returning here skips postInvalidateDelayed, so the animation stays stopped until
            // drawViewfinder invalidates again.
            return;
        }

        mPaint.setColor(mFrameColor);
        int l = mCornerLength;
        int w = mCornerWidth;
        // Each corner is two bars, one horizontal and one vertical, each mCornerLength long and
        // mCornerWidth thick.
        canvas.drawRect(frame.left, frame.top, frame.left + l, frame.top + w, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + w, frame.top + l, mPaint);
        canvas.drawRect(frame.right - l, frame.top, frame.right, frame.top + w, mPaint);
        canvas.drawRect(frame.right - w, frame.top, frame.right, frame.top + l, mPaint);
        canvas.drawRect(frame.left, frame.bottom - w, frame.left + l, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - l, frame.left + w, frame.bottom, mPaint);
        canvas.drawRect(frame.right - l, frame.bottom - w, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - w, frame.bottom - l, frame.right, frame.bottom, mPaint);

        // The line jumps back to the top once it is outside the square or within one corner width
        // of the bottom; otherwise it moves down by mLineStep on each redraw, roughly every 20 ms.
        if (mScanLineTop < frame.top || mScanLineTop >= frame.bottom - w) {
            mScanLineTop = frame.top;
        } else {
            mScanLineTop += mLineStep;
        }
        if (mScanLine != null) {
            // The line is at least one corner width tall and uses the drawable's own height when
            // that is larger.
            int lineHeight = Math.max(w, mScanLine.getIntrinsicHeight() > 0 ? mScanLine.getIntrinsicHeight() : w);
            mScanLine.setBounds(frame.left + w, mScanLineTop, frame.right - w, mScanLineTop + lineHeight);
            mScanLine.draw(canvas);
        }

        List<ResultPoint> points = mPossibleResultPoints;
        if (!points.isEmpty()) {
            // A new list replaces the old one before drawing, so points added from the decode
            // thread go into the new list while the old one is read under its lock.
            mPossibleResultPoints = new ArrayList<ResultPoint>();
            mPaint.setColor(mResultPointColor);
            synchronized (points) {
                for (ResultPoint point : points) {
                    canvas.drawCircle(point.getX(), point.getY(), 6.0f, mPaint);
                }
            }
        }

        // Only the square is redrawn, 20 ms later, which keeps the scan line moving.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** 重新开始扫描时清除上次的结果图 */
    public void drawViewfinder() {
        mResultBitmap = null;
        invalidate();
    }

    /** 扫描成功后在框内显示识别到的图像 */
    public void drawResultBitmap(Bitmap barcode) {
        mResultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = mPossibleResultPoints;
        synchronized (points) {
            points.add(point);
            if (points.size() > MAX_RESULT_POINTS) {
                // Past 20 points the oldest are dropped so that 10 remain: at 21 points,
                // subList(0, 11) is cleared.
                points.subList(0, points.size() - MAX_RESULT_POINTS / 2).clear();
            }
        }
        // postInvalidate is used because this method is called from the decode thread, not the UI
        // thread.
        postInvalidate();
    }
}
