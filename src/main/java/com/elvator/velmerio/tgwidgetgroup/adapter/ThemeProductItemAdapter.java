/*
 * Lists theme products and adds one trailing "more" cell after them, placed at the index equal to
 * the product count. getItemCount, getItemViewType and onBindViewHolder all rely on that index to
 * tell the extra cell apart, and the title flag from construction is passed into each product
 * bind.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProductItem;
import com.elvator.velmerio.tgwidgetgroup.viewholder.ThemeProductItemViewHolder;

import java.util.List;

public class ThemeProductItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ThemeProductItem> mThemeProductItems;
    private Context mContext;
    private final int ITEM_TYPE_THEMEPRODUCT = 0;
    private final int ITEM_TYPE_MORE = 1;
    /**
     * Forwarded unchanged to each product holder on bind.
     */
    private boolean mHasTitle;

    public ThemeProductItemAdapter(Context context, List<ThemeProductItem> themeProductItems, boolean hasTitle) {
        mContext = context;
        mThemeProductItems = themeProductItems;
        mHasTitle = hasTitle;
    }

    @Override
    public int getItemCount() {
        // a trailing "more" item follows the products when there are any
        return mThemeProductItems.size() == 0 ? 0 : mThemeProductItems.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ITEM_TYPE_THEMEPRODUCT) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.tg_widget_themeproduct_item, parent, false);
            return new ThemeProductItemViewHolder(mContext, itemView);
        } else {
            // The "more" cell reuses the product holder class with its own layout;
            // onBindViewHolder never binds it, so it shows only what that layout contains.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.tg_widget_themeproduct_item_more, parent, false);
            return new ThemeProductItemViewHolder(mContext, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips the trailing "more" cell, whose index equals the list size and would be out of
        // range for get.
        if (position != mThemeProductItems.size()) {
            ((ThemeProductItemViewHolder) holder).setThemeProductItemData(mThemeProductItems.get(position),mHasTitle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 products, positions 0 to 2 are products and position 3 is the "more"
        // cell; with 0 products getItemCount is 0, so this is never called.
        return position == mThemeProductItems.size() ? ITEM_TYPE_MORE : ITEM_TYPE_THEMEPRODUCT;
    }
}
