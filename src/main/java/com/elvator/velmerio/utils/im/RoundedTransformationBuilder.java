/*
 * Chained setters collect the corner radius, oval flag and border settings, and build freezes them
 * into an immutable Picasso Transformation. transform paints the source through a BitmapShader
 * into a new bitmap of the same size, shaped as an oval or rounded rectangle, strokes any border
 * on top and recycles the source. key folds every setting into the cache key, so images with
 * different shapes are cached apart.
 */
package com.elvator.velmerio.utils.im;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that draws the image as an oval or with rounded corners,
 * optionally inside a border.
 */
public class RoundedTransformationBuilder {

    private float mCornerRadius = 0f;
    private boolean mOval = false;
    private float mBorderWidth = 0f;
    private int mBorderColor = Color.BLACK;

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        // dp values become pixels when set, using the system display metrics: 8 dp at density 2.0
        // stores 16 px.
        mCornerRadius = dp(radius);
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        mOval = oval;
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        mBorderWidth = dp(width);
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        mBorderColor = color;
        return this;
    }

    public Transformation build() {
        return new RoundedTransformation(mCornerRadius, mOval, mBorderWidth, mBorderColor);
    }

    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
    }

    private static class RoundedTransformation implements Transformation {
        private final float cornerRadius;
        private final boolean oval;
        private final float borderWidth;
        private final int borderColor;

        RoundedTransformation(float cornerRadius, boolean oval, float borderWidth, int borderColor) {
            this.cornerRadius = cornerRadius;
            this.oval = oval;
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader lays source pixels one to one onto the output, so the drawn shape shows
            // the image beneath it; CLAMP would only matter outside the source bounds, which the
            // rect never reaches.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, w, h);
            drawShape(canvas, rect, paint);
            if (borderWidth > 0) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(borderWidth);
                border.setColor(borderColor);
                // A stroke is centred on its path, so insetting by half the width keeps the whole
                // border inside the bitmap: a 4 px border shrinks the rect by 2 px on each side.
                rect.inset(borderWidth / 2, borderWidth / 2);
                drawShape(canvas, rect, border);
            }
            // Picasso expects the source to be recycled when transform returns a different bitmap.
            source.recycle();
            return output;
        }

        private void drawShape(Canvas canvas, RectF rect, Paint paint) {
            if (oval) {
                canvas.drawOval(rect, paint);
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }

        @Override
        public String key() {
            return "rounded(r=" + cornerRadius + ", oval=" + oval + ", b=" + borderWidth + ", c=" + borderColor + ")";
        }
    }
}
