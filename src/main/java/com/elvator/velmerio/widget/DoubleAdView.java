/*
 * Shows two ad images side by side for an ad group of the double style, and hides the whole layout
 * when the style differs or fewer than two ads are present. getVeiw inflates the layout and
 * collects both image views. initVeiw sizes them and loads each image with Picasso, and a tap
 * reports the ad at that image's position to onAdClickListener. The adModles list and the mWdith
 * width come from AdBaseView.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.json.NewAdListVo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DoubleAdView extends AdBaseView implements View.OnClickListener {

	private List<ImageView> adViews;

	public DoubleAdView(Context context, NewAdListVo.Data data, int wdith) {
		super(context, data, wdith);
		// The layout is visible only for the double style with at least two ads.
		if (data.getStyleType() != AD_TYPE_DOUBLE)
			mainLayout.setVisibility(View.GONE);
		else {
			if (adModles.size() < 2) {
				mainLayout.setVisibility(View.GONE);
			} else {
				mainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// index starts at 0, so a click from any view other than the two images reports the first
		// ad.
		int index = 0;
		switch (v.getId()) {
		case R.id.ad_double_layout_img1:
			index = 0;
			break;
		case R.id.ad_double_layout_img2:
			index = 1;
			break;
		}
		if (onAdClickListener != null && adModles.size() >= index) {
			onAdClickListener.onAdClick(v, data.getStyleType(), adModles.get(index));
		}
	}

	@Override
	public View getVeiw(LayoutInflater mInflater) {
		View mainLayout = mInflater.inflate(R.layout.ad_double_layout, null);
		adViews = new ArrayList<ImageView>();
		adViews.add((ImageView) mainLayout.findViewById(R.id.ad_double_layout_img1));
		adViews.add((ImageView) mainLayout.findViewById(R.id.ad_double_layout_img2));
		title = (TipsTitleView) mainLayout.findViewById(R.id.ad_double_layout_title);
		return mainLayout;
	}

	@Override
	public void initVeiw() {
		ViewGroup.LayoutParams layoutParams = adViews.get(0).getLayoutParams();
		// The height keeps a 300:640 ratio to the full width: width 640 gives 300 and width 1080
		// gives 506. Multiplying before dividing keeps the ratio from truncating to 0.
		layoutParams.height = mWdith * 300 / 640;

		int count = adModles.size();
		// Only the first two ads are shown, even when the list holds more.
		if (count > 2)
			count = 2;

		for (int i = 0; i < count; i++) {
			NewAdListVo.Data.AdModel model = adModles.get(i);
			// An entry that is null or has an empty image URL gets no image load and no click
			// listener.
			if (model != null && !TextUtils.isEmpty(model.getImageUrl())) {
				Picasso.with(getContext()).load(ImageUrlUtils.getImageUrl(model.getImageUrl()))
						.placeholder(R.drawable.missing_img_square).error(R.drawable.missing_img_square)
						.resize(mWdith / 2, layoutParams.height).onlyScaleDown().into(adViews.get(i));
				adViews.get(i).setOnClickListener(this);
			}
		}
		// Setting the params again requests a layout so that the new height takes effect.
		adViews.get(0).setLayoutParams(layoutParams);
	}

}
