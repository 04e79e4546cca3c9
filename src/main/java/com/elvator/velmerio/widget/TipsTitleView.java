/*
 * Composite title row: an inflated layout with a left line, a title and a right line, styled from
 * XML attributes or from fixed defaults. The constructor reads attributes into the fields first,
 * then applies them through the public setters. Those setters can change the text, colors and size
 * at any time afterwards.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;

/**
 * 带直线，文字标题view
 */
public class TipsTitleView extends LinearLayout {

	public TipsTitleView(Context context) {
		this(context, null);

	}

	public TipsTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the setter calls below, because they read the fields it fills.
		getAttrs(context, attrs);
		// Inflated without a parent, then added as a child with full-width, wrap-height params, so
		// the row fills this layout's width.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tips_title_view, null);
		lineLeftTv = (TextView) layout.findViewById(R.id.lineLeft);
		lineRightTv = (TextView) layout.findViewById(R.id.lineRight);
		tipsTitleTv = (TextView) layout.findViewById(R.id.tipsTitle);
		
		setTipsTitle(mTitleText);
		setTipsTitleColor(mTitleColor);
		setTipsLineColor(mLineColor);
		setTitleTextSize(mTitleTextSize);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(layout, params);
	}

	private TextView lineLeftTv;
	private TextView lineRightTv;
	private TextView tipsTitleTv;

	private String mTitleText;
	private int mTitleColor;
	private int mLineColor;
	private float mTitleTextSize;

	/**
	 * 设置提示语
	 * 
	 * @param tipsTitle
	 */
	public void setTipsTitle(String tipsTitle) {
		tipsTitleTv.setText(tipsTitle);
	}

	/**
	 * 设置提示语
	 * 
	 * @param resId
	 */
	public void setTipsTitle(int resId) {
		tipsTitleTv.setText(resId);
	}

	/**
	 * 设置直线颜色
	 * 
	 * @param resId
	 */
	public void setTipsLineColor(int resId) {
		// The value is used directly as a color int, not as a resource id, and both lines get it.
		lineLeftTv.setBackgroundColor(resId);
		lineRightTv.setBackgroundColor(resId);
	}
	
	/**
	 * 设置提示语颜色
	 * 
	 * @param resId
	 */
	public void setTipsTitleColor(int resId) {
		tipsTitleTv.setTextColor(resId);
	}
	
	/**
	 * 设置文字大小
	 * 
	 * @param textSize
	 */
	public void setTitleTextSize(float textSize) {
		// The float overload of setTextSize reads the value as sp.
		tipsTitleTv.setTextSize(textSize);
	}
	
	
	
	/**
	 * 获取属性值
	 */
	private void getAttrs(Context context, AttributeSet attrs) {
		int defColor = context.getResources().getColor(R.color.gray);
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TipsTitleView);
			// Attributes are read by their position in the R.styleable.TipsTitleView array, so
			// reordering that declaration changes which value lands in which field.
			mTitleText = mTypedArray.getString(2);
			mTitleColor = mTypedArray.getInt(0, defColor);
			mLineColor = mTypedArray.getInt(1, defColor);
			float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			// getDimension returns pixels; dividing by scaledDensity turns them back into sp for
			// setTextSize. With scaledDensity 2 the default is 32 px, which gives 16 sp.
			mTitleTextSize= mTypedArray.getDimension(3, 16 * scaledDensity) / scaledDensity;
			mTypedArray.recycle();
		}else{
			// A view built in code without attributes gets this placeholder title, gray for text
			// and lines, and 16 sp.
			mTitleText = "未设标题";
			mTitleColor = defColor;
			mLineColor = defColor;
			mTitleTextSize=16;
		}
	}

}
