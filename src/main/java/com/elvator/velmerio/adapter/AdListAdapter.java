/*
 * Adapts a list of ad models for a list view. getView chooses an AdBaseView subclass from each
 * model's style type and builds it with the context, the model and the width passed to the
 * constructor. It then attaches the shared click listener. The constructor filters the list
 * through EmptyUtils.removeNull, whereas setData stores the given list, sorts it ascending by
 * getSortOrder through UtilsSortList, and notifies observers.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvator.velmerio.common.UtilsSortList;
import com.elvator.velmerio.interfaces.OnAdClickListener;
import com.elvator.velmerio.json.NewAdListVo;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.widget.AdBaseView;
import com.elvator.velmerio.widget.ChannelAdView;
import com.elvator.velmerio.widget.DoubleAdView;
import com.elvator.velmerio.widget.FourAdView;
import com.elvator.velmerio.widget.NineAdView;
import com.elvator.velmerio.widget.SingleAdView;
import com.elvator.velmerio.widget.ThreeAdView;

import java.util.List;

public class AdListAdapter extends BaseAdapter {

    private List<NewAdListVo.Data> data;
    private Context mContext;
    private int mWidth;

    /**
     * The listener is handed to each view as getView builds it. Views built before this call keep
     * whatever listener they were given.
     */
    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    private OnAdClickListener onAdClickListener;

    public AdListAdapter(Context context, List<NewAdListVo.Data> list, int width){
        this.data = EmptyUtils.removeNull(list);
        this.mContext = context;
        this.mWidth = width;
    }

    //获取底层data .
    public List<NewAdListVo.Data> getData() {
        return data;
    }

    public void setData(List<NewAdListVo.Data> data) {
        // Unlike the constructor, this does not pass the list through EmptyUtils.removeNull before
        // storing it.
        this.data = data;
        UtilsSortList utilsSortList = new UtilsSortList();
        utilsSortList.Sort(data, "getSortOrder", "asc");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself rather than the model at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so a new ad view is built for every row each time getView
        // is called.
        NewAdListVo.Data model = data.get(position);
        AdBaseView adView;
        switch (model.getStyleType()){
            case AdBaseView.AD_TYPE_SINGLE:
                adView = new SingleAdView(mContext, model, mWidth);
                break;
            case AdBaseView.AD_TYPE_DOUBLE:
                adView = new DoubleAdView(mContext, model, mWidth);
                break;
            case AdBaseView.AD_TYPE_THREE:
                adView = new ThreeAdView(mContext, model, mWidth);
                break;
            case AdBaseView.AD_TYPE_FOUR:
                adView = new FourAdView(mContext, model, mWidth);
                break;
            case AdBaseView.AD_TYPE_CHANNEL:
                adView = new ChannelAdView(mContext, model, mWidth);
                break;
            case AdBaseView.AD_TYPE_NINE:
                adView = new NineAdView(mContext, model, mWidth);
                break;
            // Unrecognised style types fall back to the double layout.
            default:
                adView = new DoubleAdView(mContext, model, mWidth);
        }
        adView.setOnAdClickListener(onAdClickListener);
        return adView;
    }
}
