/*
 * Feeds brand items into a RecyclerView. Each row inflates tg_widget_brand_item into a
 * BrandItemViewHolder, and binding passes that holder the item at its position.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.BrandItem;
import com.elvator.velmerio.tgwidgetgroup.viewholder.BrandItemViewHolder;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<BrandItem> mBrandItems;

    public BrandAdapter(Context context, List<BrandItem> brandDatas) {
        mContext =context;
        mBrandItems = brandDatas;
    }

    @Override
    public int getItemCount() {
        return mBrandItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params,
        // while leaving the RecyclerView to add the row itself.
        return new BrandItemViewHolder(mContext, LayoutInflater.from(mContext)
                .inflate(R.layout.tg_widget_brand_item, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only creates BrandItemViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BrandItemViewHolder)holder).setBrandItemData(mBrandItems.get(position));
    }
}
