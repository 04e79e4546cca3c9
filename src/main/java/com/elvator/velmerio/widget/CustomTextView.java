/*
 * Text view whose code-created form centres its text; the XML constructor leaves gravity to the
 * layout attributes.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 滑块下方显示刻度值的文字。
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
