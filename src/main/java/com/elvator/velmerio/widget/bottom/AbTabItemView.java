/*
 * One bottom-tab cell: a vertical, centered LinearLayout that wraps the inflated item_tab layout
 * with a name text, an icon view and a count-point text. init stores the tab's position and title.
 * Callers style the cell through the setters and reach the name and point views through the
 * getters, for example to show a count.
 */
package com.elvator.velmerio.widget.bottom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;

public class AbTabItemView extends LinearLayout {
	private Context mContext = null;
	private TextView mTextView = null;
	private TextView mIconTextView = null;
	private TextView mPointTextView = null;//数量点
	/**
	 * Stays 0 until init is called, so an uninitialized tab reports position 0.
	 */
	private int mIndex;

	public AbTabItemView(Context context) {
		this(context, null);
	}

	public AbTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mContext = context;

		View convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_tab, null);
		mTextView = (TextView) convertView.findViewById(R.id.tv_name);
		mIconTextView = (TextView) convertView.findViewById(R.id.tv_icon);
		mPointTextView = (TextView) convertView.findViewById(R.id.tv_point);	
		// Keeps long titles on one line so every tab keeps the same height.
		mTextView.setSingleLine();
		addView(convertView);
	}

	/**
	 * 初始化图文标签显示
	 * @param index
	 * @param title
	 */
	public void init(int index, String title) {
		mIndex = index;
		// 显示标题
		mTextView.setText(title);
	}

	public int getIndex() {
		return mIndex;
	}

	public TextView getTextView() {
		return mTextView;
	}
	
	public TextView getPointTextView(){
		return mPointTextView;
	}

	/**
	 * Sets the size of the tab's text.
	 *
	 * @param tabTextSize The desired size.
	 */
	public void setTabTextSize(int tabTextSize) {
		// The int is passed to setTextSize, which reads it as sp.
		mTextView.setTextSize(tabTextSize);
	}

	public void setTabTextColor(int tabColor) {
		mTextView.setTextColor(tabColor);
	}

	public void setTabCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Only the top drawable is used, and it becomes the icon view's background; the left,
		// right and bottom ones are ignored.
		mIconTextView.setBackgroundDrawable(top);

	}

	public void setTabBackgroundResource(int resid) {
		// Applied to this outer layout, not to the inflated child, so it covers the whole cell.
		setBackgroundResource(resid);
	}
	
	public void setTabBackgroundDrawable(Drawable d) {
		setBackgroundDrawable(d);
	}

}
