/*
 * Ad block that shows the ad list in a GridView filled by NineAdGridadapter. It reports item taps
 * to the ad click listener along with the style type and the tapped ad.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.NineAdGridadapter;
import com.elvator.velmerio.json.NewAdListVo;

/**
 * Ad block of square images in rows of three, used for style type 9.
 */
public class NineAdView extends AdBaseView {

    private GridView gridView;

    public NineAdView(Context context, NewAdListVo.Data data, int width) {
        super(context, data, width);
    }

    @Override
    public View getVeiw(LayoutInflater inflater) {
        View mainLayout = inflater.inflate(R.layout.ad_nine_layout, null);
        title = (TipsTitleView) mainLayout.findViewById(R.id.ad_nine_layout_title);
        gridView = (GridView) mainLayout.findViewById(R.id.ad_nine_layout_ads);
        // gridView is only assigned here, so this method must run before initVeiw.
        return mainLayout;
    }

    @Override
    public void initVeiw() {
        gridView.setAdapter(new NineAdGridadapter(getContext(), adModles, mWdith));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onAdClickListener != null) {
                    // The grid position is used directly as the index into adModles, the list the
                    // adapter was given.
                    onAdClickListener.onAdClick(view, data.getStyleType(), adModles.get(position));
                }
            }
        });
    }
}
