package com.elvator.velmerio.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 裁剪布局：可缩放拖动的图片加上方的正方形裁剪框，两者使用相同的水平边距
 */
public class ClipImageLayout extends RelativeLayout {

    /** Gap between the crop square and the left and right edges. */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mBorderView;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomImageView = new ClipZoomImageView(context);
        mBorderView = new ClipImageBorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mZoomImageView, lp);
        addView(mBorderView, new LayoutParams(lp));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(padding);
        mBorderView.setHorizontalPadding(padding);
    }

    /**
     * Size in pixels of the source file as decoded unrotated. Not needed: the crop reads the source
     * back through BitmapUtil.loadBitmap, which bounds the size itself.
     */
    public void setRaw(int width, int height) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        mZoomImageView.setImageBitmap(bitmap);
    }

    public ClipZoomImageView getClipZoomImageView() {
        return mZoomImageView;
    }
}
