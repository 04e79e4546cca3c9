/*
 * Shows a banner slider whose height follows the screen width and the slider type, or hides the
 * row when there are no slider items to show.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.adapter.SliderAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.Slider;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.BannerView;

public class SliderViewHolder extends TGWidgetBaseViewHolder {
    private int mDisplayWidth;
    private BannerView mSliderRootView;
    private Context mContext;

    public SliderViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mSliderRootView = (BannerView) itemView.findViewById(R.id.bannerView);
    }

    public void setSliderData(Slider sliderData) {
        if (sliderData == null || sliderData.data == null || EmptyUtils.isEmpty(sliderData.data.items)) {
            setVisibility(false);
        } else {
            setVisibility(true);

            LinearLayout.LayoutParams sliderLayoutParams = null;
            // Type 1 gets a flat banner at 0.40625 of the display width; any other type or a
            // missing prop gets 0.70833. On a 1080 px wide screen that is 438 or 765 px.
            if (sliderData.prop == null || sliderData.prop.type != 1) {
                sliderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mDisplayWidth * 0.7083333333333334));
            } else {
                sliderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mDisplayWidth * 0.40625));
            }
            mSliderRootView.setLayoutParams(sliderLayoutParams);

            // A new adapter is built on every bind from the whole Slider model.
            SliderAdapter sliderAdapter = new SliderAdapter(mContext, sliderData);
            mSliderRootView.setBannerAdapter(sliderAdapter);
        }
    }
}
