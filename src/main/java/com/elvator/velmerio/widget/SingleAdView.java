/*
 * Shows an ad block as a titled GridView filled by SingleAdAdapter, and reports item clicks
 * through onAdClickListener with the clicked view, the block's style type and the matching ad
 * model.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.SingleAdAdapter;
import com.elvator.velmerio.json.NewAdListVo;

/**
 * Ad block of full-width images one under another, used for style type 1.
 */
public class SingleAdView extends AdBaseView {

    private GridView listView;

    public SingleAdView(Context context, NewAdListVo.Data data, int width) {
        super(context, data, width);
    }

    @Override
    public View getVeiw(LayoutInflater inflater) {
        // Inflated without a parent, so layout parameters on the XML root are not applied here.
        View mainLayout = inflater.inflate(R.layout.ad_single_layout, null);
        title = (TipsTitleView) mainLayout.findViewById(R.id.ad_single_layout_title);
        // initVeiw uses this grid, so getVeiw has to run before it.
        listView = (GridView) mainLayout.findViewById(R.id.ad_single_layout_ads);
        return mainLayout;
    }

    @Override
    public void initVeiw() {
        listView.setAdapter(new SingleAdAdapter(getContext(), adModles, mWdith));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onAdClickListener != null) {
                    // The click position indexes adModles directly, so the adapter's items must
                    // line up one to one with that list.
                    onAdClickListener.onAdClick(view, data.getStyleType(), adModles.get(position));
                }
            }
        });
    }
}
