/*
 * Stacks a colour overlay image and a centred text label inside a RelativeLayout, with the overlay
 * fixed to the bottom edge. setProgress sets the overlay's height to the bar's layout-param height
 * times (1 - progress / 100) and replaces the text. The overlay and text colours come from XML
 * attributes when an AttributeSet is given, and from the field defaults otherwise. The other
 * setters swap the overlay drawable or add an icon to the left of the text.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;

/**
 * 可以同时显示背景，进度（高度自适应），文字的进度条
 */
public class LevelProgressBar extends RelativeLayout {

    private ImageView progressImage;

    private TextView centerTextView;

    /**
     * Default used by the single-argument constructor; the attribute constructors replace it with
     * the styled value or a resource colour.
     */
    private int progressColor = Color.parseColor("#80FF0000");

    private int textColor = Color.parseColor("#FFFFFF");


    public LevelProgressBar(Context context) {
        super(context);

        initView(context);
    }

    public LevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        initView(context);
    }

    public LevelProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        initView(context);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelProgress);
        // Attributes are read by their position within the LevelProgress styleable: 0 for the
        // overlay colour, 1 for the text colour.
        progressColor = typedArray.getColor(0, context.getResources().getColor(R.color.translucid_red));
        textColor = typedArray.getColor(1, context.getResources().getColor(R.color.white));
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // call.
        typedArray.recycle();
    }

    private void initView(Context context) {
        progressImage = new ImageView(context);
        // FIT_XY stretches the colour drawable over whatever height setProgress assigns.
        progressImage.setScaleType(ImageView.ScaleType.FIT_XY);

        progressImage.setImageDrawable(new ColorDrawable(progressColor));
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Bottom alignment keeps the overlay attached to the bottom edge as its height shrinks.
        params1.addRule(ALIGN_PARENT_BOTTOM);

        centerTextView = new TextView(context);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        centerTextView.setTextColor(textColor);
        centerTextView.setGravity(Gravity.CENTER);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_IN_PARENT);
        // The overlay is added first so that the text draws on top of it.
        addView(progressImage, params1);
        addView(centerTextView, params2);
    }

    public void setProgress(int progress, String centerText) {
        // Values outside 0 to 100 are ignored and leave both the overlay and the text unchanged.
        if (progress >= 0 && progress <= 100) {
            double percent = progress * 1.0 / 100;
            // Reads the height set in this view's layout params, not the measured height. Example:
            // height 200 and progress 30 give an overlay 140 tall.
            int height = getLayoutParams().height;
            int toHeight = (int) (height * (1 - percent));
            LayoutParams params = (LayoutParams) progressImage.getLayoutParams();
            params.height = toHeight;
            progressImage.setLayoutParams(params);
            centerTextView.setText(centerText);
        }
    }

    public void setProgressBarDrawable(Drawable drawable) {
        // A null drawable keeps the current one.
        if (drawable != null) {
            progressImage.setImageDrawable(drawable);
        }
    }

    public void setCenterTextWithLeftDrawable(String text, Drawable drawable) {
        // Empty or null text leaves the label unchanged, even when a drawable is given.
        if (!TextUtils.isEmpty(text)) {
            centerTextView.setText(text);
            if (drawable != null) {
                centerTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }
}
