/*
 * Shows tab bar items as cells whose width is set so five cells and four 1dp gaps fill the display
 * width. The width is computed in onCreateViewHolder from the display width read at construction,
 * and each bind passes one TabBarItem to its holder.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.tgwidgetgroup.viewholder.TabBarItemViewHolder;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;

import java.util.List;

public class TabBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TabBarItem> mTabBarItems;
    private Context mContext;
    private int mDisplayWidth;
    private final double ASPECT_RATIO_VIEW = (double) 2 / 3;

    public TabBarAdapter(Context context, List<TabBarItem> tabBarItems) {
        mContext = context;
        // Read once here, so every cell created later uses the display width that held when the
        // adapter was built.
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mTabBarItems = tabBarItems;
    }

    @Override
    public int getItemCount() {
        return mTabBarItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.tg_widget_tabbar_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // five items per screen width, separated by 1dp gaps
        layoutParams.width = (mDisplayWidth - SizeUtil.dip2px(mContext, 1) * 4) / 5;
        // Example: on a 1080px wide display where 1dp is 3px, the width is (1080 - 12) / 5 = 213
        // after integer division.
        itemView.setLayoutParams(layoutParams);
        return new TabBarItemViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position indexes the list directly; every row here is a tab item, with no extra cells.
        TabBarItem tabBarItem = mTabBarItems.get(position);
        ((TabBarItemViewHolder) holder).setTabBarItemData(tabBarItem);
    }
}
