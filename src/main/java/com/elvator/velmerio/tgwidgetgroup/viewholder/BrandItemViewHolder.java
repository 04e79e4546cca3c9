/*
 * Binds one square brand image in a grid cell and opens the brand's link on tap. The constructor
 * sizes the image and attaches a single click listener. setBrandItemData only swaps mBrandItem and
 * reloads the picture. Because the listener reads mBrandItem when clicked, rebinding a reused
 * holder changes the click target without adding a new listener.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.BrandItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

/**
 * 品牌推荐
 *
 */

public class BrandItemViewHolder extends TGWidgetBaseViewHolder {

	private View mRootView;
	private Context mContext;
	private BrandItem mBrandItem;

	private int mDisplayWidth;
	
	private ImageView mIv;
	/**
	 * Placeholder matched to the cell size. It is fixed in the constructor and used while loading,
	 * on errors and when there is no URL.
	 */
	private int mMissingResource;
	
	public BrandItemViewHolder(Context context, View view) {
		super(view);

		this.mContext = context;
		mDisplayWidth = SysUtils.getDisplayW(mContext);

		this.mRootView = view;
		
		mIv = (ImageView) mRootView.findViewById(R.id.iv);
		ViewGroup.LayoutParams layoutParams = mIv.getLayoutParams();
		// Each side is a quarter of the display width minus 35dp. With a 1080px display and 35dp
		// at 105px, (1080 − 105) / 4 = 243.
		layoutParams.width = (mDisplayWidth - SizeUtil.dip2px(mContext, 35)) / 4;
		layoutParams.height = (mDisplayWidth - SizeUtil.dip2px(mContext, 35)) / 4;
		// 设置ImageView占位图
		mMissingResource = ImageUtil.getCorrectMissingResource(layoutParams.width);		
		
		mIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing before the first bind or when the brand has no clickUrl. Statistics
				// go out only for more than four scp parts and a non-empty bk, and the link opens
				// either way.
				if (mBrandItem != null && !EmptyUtils.isEmpty(mBrandItem.clickUrl)) {//有跳转地址
					String[] scpArr = Utils.scpStrToArr(mBrandItem.scp);
					if (null != scpArr && scpArr.length > 4 && !EmptyUtils.isEmpty(mBrandItem.bk)) {// 有统计
						Utils.clickStaticsFor(WebAct.class,
								scpArr[0], scpArr[1], scpArr[2], scpArr[3],
								mBrandItem.bk);
					}

					IntentUtils.startActByUrlFromNative(mContext, mBrandItem.clickUrl);
				}
			}
		});			
	}

	public void setBrandItemData(BrandItem brandItem) {
		this.mBrandItem = brandItem;	
		
		if (mBrandItem != null && !EmptyUtils.isEmpty(mBrandItem.imageUrl)) {
			// The load is tagged with the context, so Picasso requests can be paused or cancelled
			// as a group per screen. The resize repeats the cell size set in the constructor.
			Picasso.with(mContext)
					.load(mBrandItem.imageUrl)
					.placeholder(mMissingResource).error(mMissingResource)
					.resize((mDisplayWidth - SizeUtil.dip2px(mContext, 35)) / 4,
							(mDisplayWidth - SizeUtil.dip2px(mContext, 35)) / 4)
					.onlyScaleDown().config(Bitmap.Config.RGB_565)
					.tag(mContext).into(mIv);
		} else {
			// A null item or an empty URL shows the placeholder, which also replaces any picture
			// left from an earlier bind.
			mIv.setImageResource(mMissingResource);
		}
	}

}
