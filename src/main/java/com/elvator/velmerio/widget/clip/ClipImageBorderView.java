/*
 * Darkens the four strips around a centred square with translucent black and outlines the square
 * in white. The square's side is the view width minus twice the horizontal padding, and it is
 * centred vertically. ClipZoomImageView works out the same square from the same padding, so both
 * views must get the same value.
 */
package com.elvator.velmerio.widget.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Dims everything outside the centred crop square and draws the square's border.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;

    public ClipImageBorderView(Context context) {
        super(context);
        // The stroke is one dp in pixels: at density 2 the border is 2 px wide.
        mBorderWidth = context.getResources().getDisplayMetrics().density;
    }

    public void setHorizontalPadding(int padding) {
        mHorizontalPadding = padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = width - 2 * mHorizontalPadding;
        // Example: width 1080 and padding 60 give side 960; with height 1920, top is (1920-960)/2
        // = 480.
        int top = (height - side) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        // The top and bottom strips span the full width, while the left and right strips cover
        // only the square's height, so no area is darkened twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + side, width, height, mPaint);
        canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, top + side, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + side, mPaint);
    }
}
