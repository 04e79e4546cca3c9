/*
 * Draws a filled red anti-aliased circle of radius 13dp and sizes itself to the circle's diameter.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.elvator.velmerio.utils.DpToPxUtil;

/**
 * 点击事件指示点view
 */
public class TouchScrollView extends View {

    private Paint dotPaint;// 画笔

    /**
     * Static, so every instance shares it; each construction overwrites it, and other classes can
     * read it.
     */
    public static int radius;//半径
    
    public TouchScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
    	//半径
        radius = DpToPxUtil.dip2px(getContext(), 13);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.RED);
        //设置外宽高
        setLayoutParams(new ViewGroup.LayoutParams(radius*2, radius*2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centered at (radius, radius), the circle exactly fills the square bounds.
        canvas.drawCircle(radius, radius, radius, dotPaint);
    }
    
}
