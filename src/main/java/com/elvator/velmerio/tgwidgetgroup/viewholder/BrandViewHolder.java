/*
 * Binds a titled brand section: a title TextView above a four-column WrapRecyclerView grid. The
 * constructor creates BrandAdapter once over mBrandItemList. setBrandData refills that same list
 * and notifies the adapter, so holder and adapter share one list object across every bind.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.adapter.BrandAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.BrandItem;
import com.elvator.velmerio.tgwidgetgroup.model.BrandItems;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌推荐
 *
 */

public class BrandViewHolder extends TGWidgetBaseViewHolder {

	private View mRootView;
	private Context mContext;
	private BrandItems mBrandItems;

	private int mDisplayWidth;
	/**
	 * Owned by this holder and shared with mAdapter. It must be changed in place, not reassigned,
	 * or the adapter would keep showing the old list.
	 */
	private List<BrandItem> mBrandItemList = new ArrayList<>();

	private WrapRecyclerView mRecyclerView;
	private BrandAdapter mAdapter;

	private TextView mTvTitle;

	public BrandViewHolder(Context context, View view) {
		super(view);

		this.mContext = context;

		mDisplayWidth = SysUtils.getDisplayW(mContext);

		this.mRootView = view;
		mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
		
		mRecyclerView = (WrapRecyclerView) mRootView.findViewById(R.id.recyclerview);

		// Four columns, matching the quarter-width image size that BrandItemViewHolder computes.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHasFixedSize(true);

		mAdapter = new BrandAdapter(mContext, mBrandItemList);
		mRecyclerView.setAdapter(mAdapter);

	}

	public void setBrandData(BrandItems brandItems) {
		// brandItems and its items list must be non-null; otherwise the title read or
		// ArrayList.addAll throws a NullPointerException.
		this.mBrandItems = brandItems;	
		
		// 标题
		mTvTitle.setText(mBrandItems.title);
		
		// 数据
		mBrandItemList.clear();
		// The list is cleared just before this, so a rebind replaces the previous brands instead
		// of appending to them.
		mBrandItemList.addAll(brandItems.items);
		mAdapter.notifyDataSetChanged();
	}

}
