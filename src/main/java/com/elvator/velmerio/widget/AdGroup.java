/*
 * Vertical container that turns a list of Data models into a stack of ad views. setData drops null
 * entries, clears existing children, sorts the models by getSortOrder ascending, then addView()
 * creates one child per model from its style type. The click listener and the title view are read
 * during that build, so they must be set before setData; setting them afterwards does not reach
 * children already built.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.velmerio.common.UtilsSortList;
import com.elvator.velmerio.interfaces.OnAdClickListener;
import com.elvator.velmerio.json.NewAdListVo.Data;
import com.elvator.velmerio.utils.EmptyUtils;

import java.util.List;

public class  AdGroup extends LinearLayout{
	
	private List<Data> data; 
	private Context mContext;
	private int mWidth;
	private OnAdClickListener onAdClickListener;
	private View titleAdsView;
	
	/**
	 * Replaces all content on each call; the width is passed unchanged to every child ad view.
	 */
	public void setData(Context context, List<Data> model,int wdith) {
		
		data = EmptyUtils.removeNull(model);
		mContext = context;
		mWidth = wdith;
		// Clearing first keeps repeated setData calls from stacking old and new children.
		this.removeAllViews();
		UtilsSortList<Data> adsortList = new UtilsSortList<Data>();
		adsortList.Sort(data, "getSortOrder", "asc");
		addView();
	}

	public AdGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);//设置线性布局是竖向
	}

	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	public void setTitleAdsView(View titleAdsView) {
		this.titleAdsView = titleAdsView;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * This no-argument overload only builds children; inside it, addView(View) is the inherited
	 * LinearLayout method.
	 */
	public void addView() {
		
		for (Data model : data) {
			AdBaseView adView =null;
			switch (model.getStyleType()) {
			case AdBaseView.AD_TYPE_SINGLE: // 单图
				adView = new SingleAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			case AdBaseView.AD_TYPE_DOUBLE: // 双图
				adView = new DoubleAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			case AdBaseView.AD_TYPE_THREE: // 三图
				adView = new ThreeAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			case AdBaseView.AD_TYPE_FOUR: // 四图
				adView = new FourAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			case AdBaseView.AD_TYPE_CHANNEL: // 频道
				adView = new ChannelAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			case AdBaseView.AD_TYPE_NINE: // 九图
				adView = new NineAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			// Adds the view given through setTitleAdsView as-is; because it is not an AdBaseView,
			// no click listener is attached to it.
			case AdBaseView.AD_TYPE_TITLE: // 外部设置的标题广告view
				this.addView(titleAdsView);
				break;
			// Any unrecognised style code falls back to the double-image layout.
			default: // 双图
				adView = new DoubleAdView(mContext,model,mWidth);
				this.addView(adView);
				break;
			}
			
			// adView stays null only for the title case.
			if (adView != null) {
				adView.setOnAdClickListener(onAdClickListener);
			}
		}
		
	}
}
