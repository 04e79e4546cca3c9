/*
 * Fills a horizontal row with one styled TextView per tag string, replacing the tags shown before.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.utils.DpToPxUtil;

import java.util.List;

/**
 * 一行标签，如“降价”“活动”“优惠券”。
 */
public class TagView extends LinearLayout {

    public TagView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<String> tags) {
        // Old tags are cleared first, so null or an empty list leaves the row empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int padH = DpToPxUtil.dip2px(getContext(), 4);
        int padV = DpToPxUtil.dip2px(getContext(), 1);
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            // Size in sp, so the text follows the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(getResources().getColor(R.color.fitting_tag_text));
            tv.setBackgroundResource(R.drawable.fitting_tag_bg);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padH, padV, padH, padV);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The right margin equals the side padding, so the last tag also carries a trailing
            // gap.
            lp.rightMargin = padH;
            addView(tv, lp);
        }
    }
}
