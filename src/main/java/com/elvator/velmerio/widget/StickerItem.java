/*
 * Pairs one sticker bitmap with the matrix that places it in view coordinates, and answers
 * geometry questions by mapping bitmap-space points through that matrix.
 */
package com.elvator.velmerio.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 一张贴图：图片和它在StickerView坐标中的变换（移动、缩放、旋转）。
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** 四个角在View中的坐标：左上、右上、右下、左下 */
    public float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    public float[] center() {
        float[] pt = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(pt);
        return pt;
    }

    public boolean contains(float x, float y) {
        // The touch is mapped back into bitmap space, so the test follows rotation and scale
        // exactly; a matrix that cannot be inverted counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(pt[0], pt[1]);
    }
}
