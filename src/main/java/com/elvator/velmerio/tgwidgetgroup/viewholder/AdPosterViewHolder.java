/*
 * Builds one advertising block inside a vertical LinearLayout from an AdPoster record, choosing
 * the layout from data.type. Types 3 and 5 inflate fixed three-image and four-image layouts. Their
 * image heights are computed here from the display width captured in the constructor. Types 1, 2,
 * 4, 6, 9 and 12 become a WrapRecyclerView grid backed by AdPosterGridAdapter. setAdPosterData
 * runs on every bind: it clears the old children and stores the record in mAdPosterData, which the
 * click handlers read back when a click happens. A click reports statistics when the item's scp
 * and bk allow it, then opens the item's clickUrl.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.adapter.AdPosterGridAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.AdPoster;
import com.elvator.velmerio.tgwidgetgroup.model.AdPosterItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 广告图
 */

public class AdPosterViewHolder extends TGWidgetBaseViewHolder {

	private Context mContext;
	private LinearLayout mLlView;
	/**
	 * Record from the latest bind; click handlers look items up in it by index when clicked, not
	 * when attached.
	 */
	private AdPoster mAdPosterData;

	/**
	 * Screen width in pixels, read once in the constructor and used as the full row width for
	 * every hand-sized image.
	 */
	private int mDisplayWidth;
	
	// 不规则广告图相关参数 start
	private final double ASPECT_RATIO_IV_THREE_ONE = (double) 34 / (double) 32;
	/**
	 * These ratios are height over width, since each image gets height = width × ratio. The two
	 * 17/32 heights add up to the 34/32 one: at a 540px half width that is 286 + 286 against 573
	 * after truncation.
	 */
	private final double ASPECT_RATIO_IV_THREE_TWO = (double) 17 / (double) 32;
	private final double ASPECT_RATIO_IV_THREE_THREE = (double) 17 / (double) 32;
	
	/**
	 * Relative widths that split the display between the left image and the right column of the
	 * four-image layout; at 1080px that gives 405 and 675.
	 */
	private final int IV_LEFT_WIDTHPX = 240;
	private final int IV_RIGH_WIDTHPX = 400;
	
	/**
	 * Height-over-width ratios for the four images of the type 5 layout, applied to widths derived
	 * from the 240:400 split.
	 */
	private final double ASPECT_RATIO_IV_FOUR_ONE = 1.4166666666666667;
	private final double ASPECT_RATIO_IV_FOUR_TWO = 0.375;
	private final double ASPECT_RATIO_IV_FOUR_THREE = 1.027027027027027;
	private final double ASPECT_RATIO_IV_FOUR_FOUR = 0.8837209302325582;
	// 不规则广告图相关参数 end
	
	public AdPosterViewHolder(Context context, View view) {
		super(view);
		mContext = context;
		mLlView = (LinearLayout) view;

		mDisplayWidth = SysUtils.getDisplayW(mContext);
	}

	public void setAdPosterData(AdPoster data, boolean hasTitle, int position) {
		// Views from a previous bind are dropped first; otherwise a reused holder would stack a
		// second block under the old one.
		mLlView.removeAllViews();

		mAdPosterData = data;

		// The first block, or one placed under a title, gets no top gap; any other block gets 12dp
		// above it.
		if (hasTitle || position == 0) {// 有标题或者O索引位置
			mLlView.setPadding(0, 0, 0, 0);
		} else {
			mLlView.setPadding(0, SizeUtil.dip2px(mContext, 12), 0, 0);
		}

		// A missing record, missing data or an empty item list hides the holder instead of drawing
		// an empty block.
		if (mAdPosterData == null || mAdPosterData.data == null || EmptyUtils.isEmpty(mAdPosterData.data.items)) {
			setVisibility(false);
			return;
		}

		setVisibility(true);
		
		// Type 3 needs at least three items and uses exactly the first three. With fewer items the
		// block is hidden, and in both cases the grid path below is skipped.
		if (mAdPosterData.data.type == 3) {// 自定义的特殊情况
			if (mAdPosterData.data.items.size() < 3) {
				setVisibility(false);
			} else {
				mLlView.addView(initUnregularAdPosterThreeView(mAdPosterData.data.items.subList(0, 3), mLlView));
			}
			
			return;
		}
		
		// Type 5 follows the same rule with four items and the four-image layout.
		if (mAdPosterData.data.type == 5) {// 自定义的特殊情况
			if (mAdPosterData.data.items.size() < 4) {
				setVisibility(false);
			} else {
				mLlView.addView(initUnregularAdPosterFourView(mAdPosterData.data.items.subList(0, 4), mLlView));
			}

			return;
		}

		// 下面是常规情况。主要是卡片的样式

		int numbers = 0;// 每行几个
		int itemCount = 0;//最多多少个
		double aspectRatio = 0;// 宽/高

		// Each regular type fixes the columns per row, a cap on items and a ratio. Types 2, 4, 6,
		// 9 and 12 also need at least one full row of items; otherwise all three values stay 0.
		switch (mAdPosterData.data.type) {
		case 1:
			numbers = 1;
			itemCount = 1;
			aspectRatio = (double) 23 / (double) 64;
			break;
		case 2:
			if (mAdPosterData.data.items.size() >= 2) {
				numbers = 2;
				itemCount = 2;
				aspectRatio = (double) 60 / (double) 64;
			}

			break;
		case 9:
			if (mAdPosterData.data.items.size() >= 3) {
				numbers = 3;				
				itemCount = 9;
				aspectRatio = (double) 75 / (double) 71;
			}

			break;
		case 12:
			if (mAdPosterData.data.items.size() >= 4) {
				numbers = 4;				
				itemCount = 12;
				aspectRatio = (double) 71 / (double) 71;
			}

			break;
		case 6:
			if (mAdPosterData.data.items.size() >= 3) {
				numbers = 3;				
				itemCount = 6;
				aspectRatio = (double) 170 / (double) 213;
			}

			break;
		case 4:
			if (mAdPosterData.data.items.size() >= 2) {
				numbers = 2;				
				itemCount = 4;
				aspectRatio = (double) 35 / (double) 64;
			}

			break;
		}

		// Reached for an unlisted type or for too few items to fill one row, and such a block is
		// hidden.
		if (numbers == 0 || itemCount == 0 || aspectRatio == 0) {
			setVisibility(false);
			return;
		}

		WrapRecyclerView recyclerView = new WrapRecyclerView(mContext);
		recyclerView.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		recyclerView.setLayoutParams(layoutParams);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, numbers, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);

		// Only whole rows are shown, capped by itemCount. Type 9 with 7 items gives 7 / 3 * 3 = 6
		// and min(6, 9) = 6, which is two rows of three. With 13 items it gives 12, which is
		// capped to 9.
		int num = Math.min(mAdPosterData.data.items.size() / numbers * numbers, itemCount);//需要展示的数目
		List<AdPosterItem> items = mAdPosterData.data.items.subList(0, num);
		// The adapter gets the trimmed subList, so it never sees a partial last row.
		recyclerView.setAdapter(new AdPosterGridAdapter(mContext, numbers, items, aspectRatio));

		recyclerView.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The click position indexes the full item list. This matches the adapter's list
				// because the subList starts at index 0. An item without a clickUrl ignores the
				// click.
				if (!EmptyUtils.isEmpty(mAdPosterData.data.items.get(position).clickUrl)) {// 有跳转地址
					String[] scpArr = Utils.scpStrToArr(mAdPosterData.data.items.get(position).scp);
					// Statistics are sent only when scp splits into more than four parts and bk is
					// non-empty, and only the first four parts are passed on. The URL opens
					// whether or not statistics were sent.
					if (null != scpArr && scpArr.length > 4 && !EmptyUtils.isEmpty(mAdPosterData.data.items.get(position).bk)) {// 有统计
						Utils.clickStaticsFor(WebAct.class,
								scpArr[0], scpArr[1], scpArr[2], scpArr[3],
								mAdPosterData.data.items.get(position).bk);
					}

					IntentUtils.startActByUrlFromNative(mContext, mAdPosterData.data.items.get(position).clickUrl);
				}
			}
		});

		mLlView.addView(recyclerView);
	}
	
	/**
	 * Gives a hand-built image the same click behaviour as the grid cells. position is the item's
	 * index in mAdPosterData.data.items, and the item is looked up at click time.
	 */
	private void setUnregularIvClickListener(ImageView iv, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!EmptyUtils.isEmpty(mAdPosterData.data.items.get(position).clickUrl)) {// 有跳转地址
					String[] scpArr = Utils.scpStrToArr(mAdPosterData.data.items.get(position).scp);
					if (null != scpArr && scpArr.length > 4 && !EmptyUtils.isEmpty(mAdPosterData.data.items.get(position).bk)) {// 有统计
						Utils.clickStaticsFor(WebAct.class,
								scpArr[0], scpArr[1], scpArr[2], scpArr[3],
								mAdPosterData.data.items.get(position).bk);
					}

					IntentUtils.startActByUrlFromNative(mContext, mAdPosterData.data.items.get(position).clickUrl);
				}
			}
		});
	}
	
	/**
	 * 三个广告位的自定义布局
	 * 
	 * @param adPosterItems
	 * @param parent
	 * @return
	 */
	private View initUnregularAdPosterThreeView(List<AdPosterItem> adPosterItems, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		// Inflated with attachToRoot false so that the caller adds the view to mLlView itself.
		View convertView = mInflater.inflate(R.layout.tg_widget_adposter_three_unregular, parent, false);
		
		// iv1
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
		ViewGroup.LayoutParams iv1LayoutParams = iv1.getLayoutParams();
		// iv1 spans half the display; at 1080px it is 540 wide and 540 × 34/32 = 573 high after
		// truncation.
		iv1LayoutParams.height = (int) ((mDisplayWidth / 2) * ASPECT_RATIO_IV_THREE_ONE);
		iv1.setLayoutParams(iv1LayoutParams);
		// 设置ImageView占位图
		int iv1W = mDisplayWidth / 2;	
		int iv1H = (int) ((mDisplayWidth / 2) * ASPECT_RATIO_IV_THREE_ONE);		
		// The placeholder drawable is picked from the smaller side of the image and serves for
		// both loading and errors.
		int mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(iv1W, iv1H));
		iv1.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(0).imageUrl)) {
			// Picasso only scales down to the computed box and decodes as RGB_565. An empty URL
			// shows the placeholder directly instead.
			Picasso.with(mContext)
					.load(adPosterItems.get(0).imageUrl)
					.placeholder(mMissingResource).error(mMissingResource)
					.resize(iv1W, iv1H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv1);
		} else {
			iv1.setImageResource(mMissingResource);
		}
		
		// 设置iv1的点击事件
		setUnregularIvClickListener(iv1, 0);
		
		// iv2
		ImageView iv2 = (ImageView) convertView.findViewById(R.id.iv2);
		ViewGroup.LayoutParams iv2LayoutParams = iv2.getLayoutParams();
		iv2LayoutParams.height = (int) ((mDisplayWidth / 2) * ASPECT_RATIO_IV_THREE_TWO);
		iv2.setLayoutParams(iv2LayoutParams);
		// 设置ImageView占位图
		int iv2W = mDisplayWidth / 2;	
		// iv2 is half the width and 17/32 as high: 540 × 17/32 = 286 at 1080px.
		int iv2H = (int) ((mDisplayWidth / 2) * ASPECT_RATIO_IV_THREE_TWO);		
		mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(iv2W, iv2H));
		iv2.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(1).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(1).imageUrl)
					.placeholder(mMissingResource).error(mMissingResource)
					.resize(iv2W, iv2H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv2);
		} else {
			iv2.setImageResource(mMissingResource);
		}
		
		// 设置iv2的点击事件
		setUnregularIvClickListener(iv2, 1);
		
		// iv3
		ImageView iv3 = (ImageView) convertView.findViewById(R.id.iv3);
		ViewGroup.LayoutParams iv3LayoutParams = iv3.getLayoutParams();
		iv3LayoutParams.height = (int) ((mDisplayWidth / 2) * ASPECT_RATIO_IV_THREE_THREE);
		iv3.setLayoutParams(iv3LayoutParams);
		// 设置ImageView占位图
		iv3.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(2).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(2).imageUrl)
					.placeholder(mMissingResource).error(mMissingResource)
					.resize(iv2W, iv2H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv3);
		} else {
			iv3.setImageResource(mMissingResource);
		}
		
		// 设置iv3的点击事件
		setUnregularIvClickListener(iv3, 2);
		
		return convertView;
	}
	
	/**
	 * 四个广告位的自定义布局
	 * 
	 * @param adPosterItems
	 * @param parent
	 * @return
	 */
	private View initUnregularAdPosterFourView(List<AdPosterItem> adPosterItems, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		View convertView = mInflater.inflate(R.layout.tg_widget_adposter_four_unregular, parent, false);
		
		// iv1
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
		ViewGroup.LayoutParams iv1LayoutParams = iv1.getLayoutParams();
		// The left image takes 240/640 of the width: 1080 × 240 / 640 = 405, and its height is 405
		// × 1.4167 = 573 after truncation.
		int iv1Width = mDisplayWidth * IV_LEFT_WIDTHPX / (IV_LEFT_WIDTHPX + IV_RIGH_WIDTHPX);
		iv1LayoutParams.height = (int) (iv1Width * ASPECT_RATIO_IV_FOUR_ONE);
		iv1.setLayoutParams(iv1LayoutParams);
		// 设置ImageView占位图
		int iv1H = iv1LayoutParams.height;		
		int mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(iv1Width, iv1H));
		iv1.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(0).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(0).imageUrl)
					.placeholder(mMissingResource).error(mMissingResource)
					.resize(iv1Width, iv1H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv1);
		} else {
			iv1.setImageResource(mMissingResource);
		}
		
		// 设置iv1的点击事件
		setUnregularIvClickListener(iv1, 0);
		
		// iv2
		ImageView iv2 = (ImageView) convertView.findViewById(R.id.iv2);
		ViewGroup.LayoutParams iv2LayoutParams = iv2.getLayoutParams();
		// The right column takes the remaining 400/640, which is 675 at 1080px; the 0.375 ratio
		// gives it a height of 253.
		int iv2Width = mDisplayWidth * IV_RIGH_WIDTHPX / (IV_LEFT_WIDTHPX + IV_RIGH_WIDTHPX);
		iv2LayoutParams.height = (int) (iv2Width * ASPECT_RATIO_IV_FOUR_TWO);
		iv2.setLayoutParams(iv2LayoutParams);
		// 设置ImageView占位图
		int iv2H = iv2LayoutParams.height;		
		mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(iv2Width, iv2H));
		iv2.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(1).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(1).imageUrl)
					.placeholder(R.drawable.missing_img).error(R.drawable.missing_img)
					.resize(iv2Width, iv2H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv2);
		} else {
			iv2.setImageResource(mMissingResource);
		}
		
		// 设置iv2的点击事件
		setUnregularIvClickListener(iv2, 1);
		
		// iv3
		ImageView iv3 = (ImageView) convertView.findViewById(R.id.iv3);
		ViewGroup.LayoutParams iv3LayoutParams = iv3.getLayoutParams();
		// iv3 takes a fixed fraction of the right column: (int)(675 × 0.4625) = 312, with height
		// 312 × 1.027 = 320.
		int iv3Width = (int) (iv2Width * 0.46249999999999997);
		iv3LayoutParams.height = (int) (iv3Width * ASPECT_RATIO_IV_FOUR_THREE);
		iv3.setLayoutParams(iv3LayoutParams);
		// 设置ImageView占位图
		int iv3H = iv3LayoutParams.height;		
		mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(iv3Width, iv3H));
		iv3.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(2).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(2).imageUrl)
					.placeholder(R.drawable.missing_img).error(R.drawable.missing_img)
					.resize(iv3Width, iv3H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv3);
		} else {
			iv3.setImageResource(mMissingResource);
		}
		
		// 设置iv3的点击事件
		setUnregularIvClickListener(iv3, 2);
		
		// iv4
		ImageView iv4 = (ImageView) convertView.findViewById(R.id.iv4);
		ViewGroup.LayoutParams iv4LayoutParams = iv4.getLayoutParams();
		// iv4 gets what iv3 leaves of the right column (675 − 312 = 363) and copies iv3's height.
		int iv4Width = iv2Width - iv3Width;
		iv4LayoutParams.height = iv3LayoutParams.height;
		iv4.setLayoutParams(iv4LayoutParams);
		// 设置ImageView占位图
		int iv4H = iv4LayoutParams.height;		
		// No placeholder is computed for iv4; its empty-URL case uses the one last computed, for
		// iv3.
		iv4.setImageDrawable(null);
		if (!EmptyUtils.isEmpty(adPosterItems.get(3).imageUrl)) {
			Picasso.with(mContext)
					.load(adPosterItems.get(3).imageUrl)
					.placeholder(R.drawable.missing_img).error(R.drawable.missing_img)
					.resize(iv4Width, iv4H).onlyScaleDown()
					.config(Bitmap.Config.RGB_565).into(iv4);
		} else {
			iv4.setImageResource(mMissingResource);
		}
		
		// 设置iv4的点击事件
		setUnregularIvClickListener(iv4, 3);
		
		return convertView;
	}

}
