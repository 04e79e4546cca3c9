/*
 * Draws a stack of bitmap stickers and lets the selected one be dragged, turned, resized or
 * deleted by touch. mBank keeps insertion order, which is also drawing order, so later stickers
 * appear on top and findItem searches backwards to hit the top one first. A touch-down picks a
 * mode from the selected sticker's corner handles or from a hit test. Moves then change that
 * sticker's matrix, and onDraw paints each bitmap, plus the frame and handles of the selection
 * from its corners.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.velmerio.utils.DpToPxUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 贴图层，覆盖在编辑图片上。Each sticker can be dragged; the selected one shows a frame with a
 * delete handle (top left, red) and a rotate/scale handle (bottom right, blue).
 * getBank() returns the stickers in the order they were added, with matrices in view coordinates.
 */
public class StickerView extends View {
    /**
     * Lower bound for the sticker's on-screen top edge, as a fraction of the bitmap's own width.
     */
    private static final float MIN_SCALE_SIZE = 0.1f;
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;

    /**
     * Keys come from mNextId, which only increases, so a removed id is not reused.
     */
    private final LinkedHashMap<Integer, StickerItem> mBank = new LinkedHashMap<Integer, StickerItem>();
    private int mNextId;
    private StickerItem mCurrent;
    private int mMode = MODE_NONE;
    private float mLastX, mLastY;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHandleRadius;

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandleRadius = DpToPxUtil.dip2px(getContext(), 12);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(DpToPxUtil.dip2px(getContext(), 1));
        mDeletePaint.setColor(0xffe53935);
        mRotatePaint.setColor(0xff1e88e5);
        mIconPaint.setColor(Color.WHITE);
        mIconPaint.setStrokeWidth(DpToPxUtil.dip2px(getContext(), 2));
    }

    /** 添加一张贴图，居中显示，宽度不超过View宽度的三分之一 */
    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        // Before layout the view size is taken as three times the bitmap, giving scale 1; a
        // 200×100 bitmap is then placed at (200, 100).
        int viewW = getWidth() > 0 ? getWidth() : bitmap.getWidth() * 3;
        int viewH = getHeight() > 0 ? getHeight() : bitmap.getHeight() * 3;
        // Only shrinks: a 600 px bitmap in a 900 px view gets 300 / 600 = 0.5 and is shifted (900
        // - 300) / 2 = 300 px across.
        float scale = Math.min(1f, viewW / 3f / bitmap.getWidth());
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate((viewW - bitmap.getWidth() * scale) / 2f, (viewH - bitmap.getHeight() * scale) / 2f);
        mBank.put(mNextId++, item);
        mCurrent = item;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        // Returns the map itself, so a caller's changes alter what is drawn.
        return mBank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : mBank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
        if (mCurrent != null) {
            float[] c = mCurrent.corners();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], mFramePaint);
            }
            float r = mHandleRadius;
            // Corner 0 is the bitmap's top left after transformation, so the delete handle turns
            // with the sticker; c[4], c[5] is corner 2, which holds the rotate/scale handle.
            canvas.drawCircle(c[0], c[1], r, mDeletePaint);
            canvas.drawLine(c[0] - r / 2, c[1] - r / 2, c[0] + r / 2, c[1] + r / 2, mIconPaint);
            canvas.drawLine(c[0] - r / 2, c[1] + r / 2, c[0] + r / 2, c[1] - r / 2, mIconPaint);
            canvas.drawCircle(c[4], c[5], r, mRotatePaint);
            canvas.drawCircle(c[4], c[5], r / 3, mIconPaint);
        }
    }

    private boolean inHandle(float x, float y, float hx, float hy) {
        float dx = x - hx;
        float dy = y - hy;
        // The squared distance is compared with 2r², so the touch area has radius r·√2; with r =
        // 36 px it reaches about 51 px.
        return dx * dx + dy * dy <= mHandleRadius * mHandleRadius * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                if (mCurrent != null) {
                    float[] c = mCurrent.corners();
                    // Handles are checked before the hit test, so a handle lying over another
                    // sticker still acts on the selected one.
                    if (inHandle(x, y, c[0], c[1])) {
                        removeItem(mCurrent);
                        mCurrent = null;
                        invalidate();
                        return true;
                    }
                    if (inHandle(x, y, c[4], c[5])) {
                        mMode = MODE_ROTATE;
                    }
                }
                if (mMode == MODE_NONE) {
                    StickerItem touched = findItem(x, y);
                    if (touched != null) {
                        mCurrent = touched;
                        mMode = MODE_MOVE;
                    } else {
                        mCurrent = null;
                    }
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                // Returning false when nothing was hit means the rest of that gesture is not
                // delivered here.
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent == null) {
                    break;
                }
                if (mMode == MODE_MOVE) {
                    mCurrent.matrix.postTranslate(x - mLastX, y - mLastY);
                } else if (mMode == MODE_ROTATE) {
                    rotateAndScale(mCurrent, mLastX, mLastY, x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
        }
        return true;
    }

    /** 以贴图中心为轴，按手指相对中心的角度和距离变化旋转、缩放 */
    private void rotateAndScale(StickerItem item, float oldX, float oldY, float x, float y) {
        // Example: centre (100, 100), finger moving from (150, 100) to (100, 160); distances 50
        // and 60 give scale 1.2, atan2 gives 90° - 0° = 90°, and both are applied about the
        // centre.
        float[] center = item.center();
        float ox = oldX - center[0];
        float oy = oldY - center[1];
        float nx = x - center[0];
        float ny = y - center[1];
        float oldDist = (float) Math.hypot(ox, oy);
        float newDist = (float) Math.hypot(nx, ny);
        // A finger within 1 px of the centre is skipped, since the ratio and angle there are
        // unstable.
        if (oldDist < 1 || newDist < 1) {
            return;
        }
        float scale = newDist / oldDist;
        float[] c = item.corners();
        float width = (float) Math.hypot(c[2] - c[0], c[3] - c[1]);
        // Example: a 400 px bitmap shown 45 px wide with scale 0.8 would be 36 < 40, so scaling is
        // dropped for this step and only rotation applies.
        if (width * scale < item.bitmap.getWidth() * MIN_SCALE_SIZE) {
            scale = 1f;
        }
        float degrees = (float) Math.toDegrees(Math.atan2(ny, nx) - Math.atan2(oy, ox));
        item.matrix.postScale(scale, scale, center[0], center[1]);
        item.matrix.postRotate(degrees, center[0], center[1]);
    }

    private StickerItem findItem(float x, float y) {
        List<StickerItem> items = new ArrayList<StickerItem>(mBank.values());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    private void removeItem(StickerItem item) {
        // Loops over a copy of the keys so entries can be removed during the loop; entries are
        // matched by identity.
        for (Integer id : new ArrayList<Integer>(mBank.keySet())) {
            if (mBank.get(id) == item) {
                mBank.remove(id);
            }
        }
    }
}
