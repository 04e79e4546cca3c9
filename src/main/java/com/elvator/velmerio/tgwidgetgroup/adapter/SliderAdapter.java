/*
 * Supplies banner pages to BannerView from a Slider's items. Each page is an ImageView as wide as
 * the display, with a height ratio chosen by prop.type. Images load through Picasso at that size,
 * with one placeholder picked from the smaller side. Tapping a page may report statistics and then
 * opens its URL. Titles are hidden and the indicator is shown.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.Slider;
import com.elvator.velmerio.tgwidgetgroup.model.SliderItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.BannerView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends BannerView.BannerAdapter {

    /**
     * Height-to-width ratio used unless prop.type is 1: a 1080 display gives (int) 765.0 = 765.
     */
    public static final double ASPECT_RATIO_IMAGE_CROSSBORDER = 0.7083333333333334;

    /**
     * Equals 0.40625, so a 1080 display gives (int) 438.75 = 438.
     */
    public static final double ASPECT_RATIO_IMAGE_GLOBALFOODIE = 26d / 64d;

    private Context mContext;

    private List<SliderItem> mSliderItems;

    private int mWidth;
    private int mHeight;

    private int mMissingResource;

    public SliderAdapter(Context context, Slider sliderData) {
        mContext = context;
        mSliderItems = sliderData.data.items;
        mWidth = SysUtils.getDisplayW(mContext);
        // A missing prop falls through to the default ratio.
        if (sliderData.prop != null && sliderData.prop.type == 1) {
            mHeight = (int)(mWidth * ASPECT_RATIO_IMAGE_GLOBALFOODIE);
        } else {
            mHeight = (int)(mWidth * ASPECT_RATIO_IMAGE_CROSSBORDER);
        }

        // Chosen once here, because width and height are the same for every page.
        mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(mWidth, mHeight));
    }

    @Override
    public View getView(int position, View view) {
        // A recycled view is reused as given and cast to ImageView below.
        if (view == null) {
            view = new ImageView(mContext);
        }

        final SliderItem sliderItem = mSliderItems.get(position);
        ImageView iv = (ImageView) view;
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        iv.setImageDrawable(null);
        // A null item or an empty URL shows the placeholder without starting any load.
        if (sliderItem == null || EmptyUtils.isEmpty(sliderItem.imageUrl)) {
            iv.setImageResource(mMissingResource);
        } else {
            Picasso.with(mContext)
                    .load(sliderItem.imageUrl)
                    .placeholder(mMissingResource)
                    .error(mMissingResource)
                    .resize(mWidth, mHeight)
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .into(iv);
        }

        // The listener is replaced on every call, so a recycled view always acts on the item it
        // currently shows. A null item makes taps do nothing.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sliderItem != null && !EmptyUtils.isEmpty(sliderItem.clickUrl)) {
                    String[] scpArr = Utils.scpStrToArr(sliderItem.scp);
                    // As with scroll messages, more than four scp parts and a non-empty bk are
                    // needed, and only the first four parts are sent.
                    if (scpArr != null && scpArr.length > 4 && !EmptyUtils.isEmpty(sliderItem.bk)) {
                        Utils.clickStaticsFor(WebAct.class,
                                scpArr[0],
                                scpArr[1],
                                scpArr[2],
                                scpArr[3],
                                sliderItem.bk);
                    }
                    IntentUtils.startActByUrlFromNative(mContext, sliderItem.clickUrl);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isTitleShow() {
        return false;
    }

    @Override
    public String getTitle(int position) {
        return null;
    }

    @Override
    public int getSize() {
        // Counts every entry in the list, including null ones, which still get a placeholder page.
        return mSliderItems.size();
    }

    @Override
    public boolean isIndicatorShow() {
        return true;
    }
}
