/*
 * Builds a three-image ad block from the ad list passed to the base class and shows it only when
 * the data's style type equals AD_TYPE_THREE and at least three ads exist. getVeiw must run before
 * initVeiw, because it inflates the layout and fills adViews, and initVeiw then reads those image
 * views. initVeiw loads up to three images with Picasso and attaches this view as their click
 * listener. onClick turns the tapped image id into a list position and passes that ad to
 * onAdClickListener.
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

public class ThreeAdView extends AdBaseView implements View.OnClickListener {

    private List<ImageView> adViews;

    public ThreeAdView(Context context, NewAdListVo.Data data, int width) {
        super(context, data, width);
        // Either failed check hides the whole block with GONE, so the block takes no space rather
        // than showing empty slots.
        if (data.getStyleType() != AD_TYPE_THREE) {
            mainLayout.setVisibility(View.GONE);
        } else if (adModles.size() < 3) {
            mainLayout.setVisibility(View.GONE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View getVeiw(LayoutInflater mInflater) {
        View view = mInflater.inflate(R.layout.ad_three_layout, null);
        adViews = new ArrayList<ImageView>();
        adViews.add((ImageView) view.findViewById(R.id.ad_three_layout_img1));
        adViews.add((ImageView) view.findViewById(R.id.ad_three_layout_img2));
        adViews.add((ImageView) view.findViewById(R.id.ad_three_layout_img3));
        title = (TipsTitleView) view.findViewById(R.id.ad_three_layout_title);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three images fall through with index 0 and report the first ad.
        int clickIndex = 0;
        switch (v.getId()) {
            case R.id.ad_three_layout_img1:
                clickIndex = 0;
                break;
            case R.id.ad_three_layout_img2:
                clickIndex = 1;
                break;
            case R.id.ad_three_layout_img3:
                clickIndex = 2;
                break;
        }

        if (onAdClickListener != null && adModles.size() >= clickIndex) {
            onAdClickListener.onAdClick(v, data.getStyleType(), adModles.get(clickIndex));
        }

    }

    @Override
    public void initVeiw() {
        int len = adModles.size();
        // Only three image views exist, so extra ads are ignored; fewer than three loads just that
        // many.
        if (len > 3) {
            len = 3;
        }
        for (int i = 0; i < len; i++) {
            NewAdListVo.Data.AdModel model = adModles.get(i);
            if (model != null && !TextUtils.isEmpty(model.getImageUrl())) {

                int defImg = 0;
                int height = 0;

                // 第一张为大图，其余两张为其一半高度
                if (i == 0) {
                    defImg = R.drawable.missing_img_square;
                    // Multiplying before dividing keeps integer precision; at mWdith 640 this
                    // gives 340, and 170 for the two smaller images.
                    int adheight = mWdith * 340 / 640;
                    height = adheight;
                } else {
                    defImg = R.drawable.missing_ad_img_hor;
                    int adheight = mWdith * 340 / 640;
                    int h = adheight / 2;
                    height = h;
                }

                // Each image is decoded at half the width (320 for 640) and its slot height;
                // onlyScaleDown keeps smaller images from being enlarged; the same default
                // drawable serves as placeholder and error image.
                Picasso.with(getContext()).load(ImageUrlUtils.getImageUrl(model.getImageUrl())).resize(mWdith / 2, height)
                .onlyScaleDown().placeholder(defImg).error(defImg)
                .into(adViews.get(i));
                // Only images with a non-empty URL get the listener, so slots without one do not
                // report taps.
                adViews.get(i).setOnClickListener(this);
            }
        }
        // The first image's layout height is forced to the full ad height, whether or not its
        // image loaded.
        ViewGroup.LayoutParams params = adViews.get(0).getLayoutParams();
        int adheight = mWdith * 340 / 640;
        params.height = adheight;
        adViews.get(0).setLayoutParams(params);
    }

}
