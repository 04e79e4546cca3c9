/*
 * Draws a solid green triangle pointing down that fills the view: its top edge spans the full
 * width and its apex sits at the bottom centre. All the drawing happens in onDraw, which builds a
 * new Paint and Path on every call, while the constructors only pass through to View.
 */
package com.elvator.velmerio.tgwidgetgroup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TabBarTriangleView extends View {
    public TabBarTriangleView(Context context) {
        super(context);
    }

    public TabBarTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBarTriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.rgb(65, 181, 96));

        mPaint.setStyle(Paint.Style.FILL);

        Path path = new Path();

        path.moveTo(0, 0);
        path.lineTo(canvas.getWidth(), 0);
        // The apex x uses integer division, so a canvas 101 pixels wide puts it at x = 50.
        path.lineTo(canvas.getWidth() / 2, canvas.getHeight());
        path.close();

        canvas.drawPath(path, mPaint);
    }
}
