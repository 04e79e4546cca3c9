/*
 * An ad block that shows channel-style ad entries in a grid and passes item taps to the shared ad
 * click listener. The whole block is hidden unless the data has the channel style and carries at
 * least four entries.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.HomeChannelAdapter;
import com.elvator.velmerio.json.NewAdListVo;

public class ChannelAdView extends AdBaseView {

    private GridView gridView;
    private HomeChannelAdapter adapter;

    public ChannelAdView(Context context, NewAdListVo.Data data, int width) {
        super(context, data, width);
        if(data.getStyleType()!= AD_TYPE_CHANNEL){
            mainLayout.setVisibility(View.GONE);
        }else {
            if(adModles.size()<4){
                mainLayout.setVisibility(View.GONE);
            }else {
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getVeiw(LayoutInflater mInflater) {
        // Inflated without a parent. This local shadows the mainLayout field, and gridView is kept
        // here so initVeiw can bind it.
        View mainLayout = mInflater.inflate(R.layout.layout_channel, null);
        gridView = (GridView)mainLayout.findViewById(R.id.channel_grid_view);
        return mainLayout;
    }

    @Override
    public void initVeiw() {
        adapter = new HomeChannelAdapter(getContext(),adModles, mWdith);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped view, the style type and the model at the tapped position;
                // taps are dropped when no listener is set.
                if(null!=onAdClickListener){
                    onAdClickListener.onAdClick(view, data.getStyleType(), adModles.get(position));
                }
            }
        });
    }

    @Override
    public boolean hasTipsTitle() {
        return false;
    }

}
