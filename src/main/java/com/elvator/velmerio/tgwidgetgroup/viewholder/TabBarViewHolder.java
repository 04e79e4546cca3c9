/*
 * Shows a horizontal row of tabs and tracks which one is selected through the items' selected
 * flags. setTabBarData copies the caller's TabBarItem references into the adapter's list and
 * selects the first tab if none is selected. Tapping an unselected tab moves the selection. Both
 * paths report the chosen position and its httpUrl to the listener, so the listener must be set
 * before the first bind to receive the default selection.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.ItemDecoration.TabBarItemItemDecoration;
import com.elvator.velmerio.tgwidgetgroup.adapter.TabBarAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TabBarViewHolder extends TGWidgetBaseViewHolder {

    private Context mContext;
    private View mRootView;
    private WrapRecyclerView mRecyclerView;
    private TabBarAdapter mAdapter;
    /**
     * List given to the adapter and refilled in place on each bind; it holds the caller's own
     * TabBarItem objects, so selection changes show up in the caller's data.
     */
    private List<TabBarItem> mTabBarItems;
    private OnTabBarViewHolderListener mListener;

    public TabBarViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mRootView = itemView;
        mRecyclerView = (WrapRecyclerView) mRootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mTabBarItems = new ArrayList<>();
        mAdapter = new TabBarAdapter(mContext, mTabBarItems);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new TabBarItemItemDecoration(mContext));
        mRecyclerView.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the already selected tab does nothing; otherwise every other item is
                // cleared and the tapped one is set, leaving exactly one selected.
                if (!mTabBarItems.get(position).selected) {
                    for (int i = 0; i < mTabBarItems.size(); i++) {
                        TabBarItem tabBarItem = mTabBarItems.get(i);
                        if (i != position) {
                            tabBarItem.selected = false;
                        } else {
                            tabBarItem.selected = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.OnTabBarSelected(position, mTabBarItems.get(position).httpUrl);
                    }
                    // The click statistic is recorded only when scp splits into more than four
                    // parts; unlike the sec-kill clicks, no bk is sent.
                    String[] scpArr = Utils.scpStrToArr(mTabBarItems.get(position).scp);
                    if (scpArr != null && scpArr.length > 4) {
                        Utils.clickStaticsFor(
                                WebAct.class,
                                scpArr[0],
                                scpArr[1],
                                scpArr[2],
                                scpArr[3]
                        );
                    }
                }
            }
        });
    }

    /**
     * A null list hides the row; an empty list keeps it visible with no tabs.
     */
    public void setTabBarData(List<TabBarItem> TabBarItems, boolean hasTitle, int position) {
        if (TabBarItems != null) {
            setVisibility(true);
            if (hasTitle || position == 0) {
                mRootView.setPadding(0, 0, 0, 0);
            } else {
                mRootView.setPadding(0, SizeUtil.dip2px(mContext, 12), 0, 0);
            }
            int _selected = -1;
            // Finds the first selected tab; any later selected items are left as they are.
            for (int i = 0; i < TabBarItems.size(); i++) {
                TabBarItem tabBarItem = TabBarItems.get(i);
                if (tabBarItem.selected) {
                    _selected = i;
                    break;
                }
            }
            // Select the first tab when none is selected yet
            if (_selected == -1 && !TabBarItems.isEmpty()) {
                // The flag is set on the caller's item, and the listener hears about it before the
                // adapter is refreshed.
                TabBarItems.get(0).selected = true;
                if (mListener != null) {
                    mListener.OnTabBarSelected(0, TabBarItems.get(0).httpUrl);
                }
            }
            mTabBarItems.clear();
            mTabBarItems.addAll(TabBarItems);
            mAdapter.notifyDataSetChanged();
        } else {
            setVisibility(false);
        }
    }

    public void setOnTabBarViewHolderListener(OnTabBarViewHolderListener listener) {
        mListener = listener;
    }

    public interface OnTabBarViewHolderListener {
        public void OnTabBarSelected(int pos, String url);
    }
}
