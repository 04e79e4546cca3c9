/*
 * Callback for a tap on an ad view, giving the view, its list position and the ad model.
 */
package com.elvator.velmerio.interfaces;

import android.view.View;

import com.elvator.velmerio.json.NewAdListVo;

public interface OnAdClickListener {
	void onAdClick(View convertView, int postion, NewAdListVo.Data.AdModel mAdModel);
}
