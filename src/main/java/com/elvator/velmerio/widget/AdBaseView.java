/*
 * Abstract base for one ad block built from a Data model. The constructor stores the model, keeps
 * its non-null positions, sorts the position list by getSortOrder ascending, and inflates the
 * subclass layout through getVeiw so that it fills this view. When the model has positions, it
 * shows the layout, applies the tips title and calls initVeiw; otherwise it hides the layout.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.velmerio.common.UtilsSortList;
import com.elvator.velmerio.interfaces.OnAdClickListener;
import com.elvator.velmerio.json.NewAdListVo.Data;
import com.elvator.velmerio.utils.EmptyUtils;

import java.util.List;

public abstract class  AdBaseView extends LinearLayout {
	/**
	 * Style codes compared with Data.getStyleType() by AdGroup to pick the concrete subclass; code
	 * 11 maps to an externally supplied view rather than a subclass of this.
	 */
	public static final int AD_TYPE_SINGLE = 1;
	public static final int AD_TYPE_DOUBLE = 2 ;
	public static final int AD_TYPE_THREE = 3 ;
	public static final int AD_TYPE_FOUR = 4;
	public static final int AD_TYPE_CHANNEL = 8;
	public static final int AD_TYPE_NINE = 9;
	public static final int AD_TYPE_TITLE = 11;
	
	protected Data data;
	protected TipsTitleView title;
	protected List<Data.AdModel> adModles;
	protected View mainLayout;
	protected OnAdClickListener onAdClickListener;
	/**
	 * Set before getVeiw runs, so subclasses can already size their layout from it during
	 * inflation.
	 */
	protected int mWdith;
	
	public AdBaseView(Context context, Data model,int wdith) {
		super(context);
		this.data = model;
		adModles = EmptyUtils.removeNull(model.getPositionList());
		UtilsSortList<Data.AdModel> ad1sortList = new UtilsSortList<Data.AdModel>();
		ad1sortList.Sort(data.getPositionList(), "getSortOrder", "asc");
		mWdith = wdith;
		LayoutInflater mInflater =LayoutInflater.from(getContext());
		// getVeiw and initVeiw run inside the superclass constructor, so subclass field
		// initializers have not run yet when they are called; when hasTipsTitle() returns true,
		// getVeiw must also assign title because it is used just below.
		mainLayout = getVeiw(mInflater);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mainLayout, params);
		if(model != null &&  model.getPositionList().size()>0){
			mainLayout.setVisibility(View.VISIBLE);
			if (hasTipsTitle()){
				// An empty or null title hides the title view instead of showing a blank bar.
				if (TextUtils.isEmpty(model.getTitle())) {
					title.setVisibility(View.GONE);
				} else {
					title.setVisibility(View.VISIBLE);
					title.setTipsTitle(model.getTitle());
				}
			}
			initVeiw();
		}else{
			mainLayout.setVisibility(View.GONE);
		}
	}
	
	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	/**
	 * 是否拥有tips title
	 * @return  true:有，false：没有
	 */
	public boolean hasTipsTitle(){
		// Subclasses return false to skip all title handling, in which case title may stay
		// unassigned.
		return true;
	}
	
	
	public abstract View getVeiw(LayoutInflater inflater);
	public abstract void initVeiw();
}
