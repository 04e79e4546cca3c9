/*
 * Draws the seekbar track: a horizontal line and zones + 1 circles. It uses the static padding,
 * smallRadius and zones from CustomSeekbarView and the thumb radius from TouchScrollView, so those
 * must be set before this view is laid out and drawn. onLayout works out the spacing and first
 * stop with the same formula as CustomSeekbarView.onMeasure, applied to this view's own width, and
 * onDraw paints from those values.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.elvator.velmerio.utils.DpToPxUtil;

public class MeasureView extends View {

    private Paint measurePaint;
    /**
     * This field initialiser runs after super(context), so getContext() already returns the
     * context here.
     */
    private int measureStroke = DpToPxUtil.dip2px(getContext(), 3);

    private int dividerWidth;
    private int defaultY;
    private Point firstCircle = new Point();

    public MeasureView(Context context) {
        super(context);
        init();
    }

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        measurePaint = new Paint();
        measurePaint.setColor(Color.parseColor("#ffeeeeee"));
        measurePaint.setStrokeWidth(measureStroke);
        measurePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs from padding to the width minus padding, at the height of the stop
        // centres.
        canvas.drawLine(CustomSeekbarView.padding, defaultY, getWidth()
                - CustomSeekbarView.padding, defaultY, measurePaint);
        drawCircles(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: width 400, padding 39 and smallRadius 15 give (400 - 78 - 30) / 6 = 48.
        dividerWidth = (int) ((getWidth() - 2 * CustomSeekbarView.padding - CustomSeekbarView.smallRadius * 2) / CustomSeekbarView.zones);
        defaultY = TouchScrollView.radius;
        firstCircle.set(
                (int) (CustomSeekbarView.padding + CustomSeekbarView.smallRadius),
                defaultY);
    }

    private void drawCircles(Canvas canvas) {
        for (int i = 0; i <= CustomSeekbarView.zones; i++) {
            // The last circle is placed from the right edge, not at firstCircle.x + dividerWidth *
            // zones, so truncation does not leave it short. Example: width 401 gives spacing 48,
            // putting stop 6 at 342, while the right-edge formula puts it at 347.
            if (i == CustomSeekbarView.zones) {
                canvas.drawCircle(getWidth() - CustomSeekbarView.padding - CustomSeekbarView.smallRadius, firstCircle.y,
                        CustomSeekbarView.smallRadius, measurePaint);
            } else {
                canvas.drawCircle(firstCircle.x + dividerWidth * i, firstCircle.y,
                        CustomSeekbarView.smallRadius, measurePaint);
            }
        }
    }

}
