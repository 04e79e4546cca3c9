/*
 * Shows the ads of a four-style group in a grid backed by FourAdGridadapter, and hides the layout
 * when the style differs or fewer than two ads are present. getVeiw inflates the layout and finds
 * the grid and title. initVeiw attaches the adapter and reports a tapped cell's ad, looked up by
 * grid position in adModles, to onAdClickListener.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.FourAdGridadapter;
import com.elvator.velmerio.json.NewAdListVo;

public class FourAdView extends AdBaseView {


	private FourAdGridadapter adapter;
	private GridView gridView;

	public FourAdView(Context context, NewAdListVo.Data ds, int width) {
		super(context, ds, width);
		if (ds.getStyleType() != AD_TYPE_FOUR)
			mainLayout.setVisibility(View.GONE);
		else {
			// The layout is still shown when only two or three ads are present.
			if (adModles.size() < 2) {
				mainLayout.setVisibility(View.GONE);
			} else {
				mainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getVeiw(LayoutInflater mInflater) {
		View mainLayout = mInflater.inflate(R.layout.ad_four_layout, null);
		title = (TipsTitleView) mainLayout.findViewById(R.id.ad_four_layout_title);
		gridView = (GridView) mainLayout.findViewById(R.id.ad_four_layout_ads);

		return mainLayout;
	}

	@Override
	public void initVeiw() {
		adapter = new FourAdGridadapter(getContext(), adModles, mWdith);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onAdClickListener != null) {
					onAdClickListener.onAdClick(view, data.getStyleType(), adModles.get(position));
				}
			}
		});
	}

}
