/*
 * Stacks a fragment ViewPager, which takes all spare height, above a horizontal row of equal-width
 * tabs. Tabs and fragments match by index. addItemViews appends both, a tab click sets the pager's
 * item, and the pager's page-selected callback calls selectTab. selectTab recolours every tab and
 * picks icon 2*i or 2*i+1 for each. The colour setters repaint through selectTab too. The adapter
 * reads mFragments on each call, so its count grows with every addItemViews call.
 */
package com.elvator.velmerio.widget.bottom;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar over a pager of fragments. Each tab is an AbTabItemView; tapping it shows its
 * page, and the selected tab gets the select colour and its selected icon.
 */
public class AbBottomTabView extends LinearLayout {

	private ViewPager mViewPager;
	private LinearLayout mTabLayout;
	private List<AbTabItemView> mTabItems = new ArrayList<AbTabItemView>();
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/** Two per tab: unselected, then selected. */
	private List<Drawable> mTabDrawables = new ArrayList<Drawable>();
	private int mTabTextColor = 0xff666666;
	private int mTabSelectColor = 0xffe0304e;
	private int mSelectedTabIndex;
	/** The tab to show again on resume; it follows every page change. */
	private int mBeforeSelectedTabIndex;

	public AbBottomTabView(Context context) {
		this(context, null);
	}

	public AbBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		mViewPager = new ViewPager(context);
		// The fragment adapter needs a container id.
		mViewPager.setId(R.id.ab_bottom_tab_pager);
		// Height 0 with weight 1 gives the pager all the height left over after the wrap-content
		// tab row.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Both the selected index and the before-selected index follow each page change,
				// so a value stored by setBeforeSelectedTabIndex lasts only until the next swipe
				// or tab tap.
				mBeforeSelectedTabIndex = position;
				selectTab(position);
			}
		});
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * Adds one tab per text and fragment; icons come two per tab (unselected, selected).
	 */
	public void addItemViews(List<String> tabTexts, List<Fragment> fragments, List<Drawable> drawables) {
		mFragments.addAll(fragments);
		mTabDrawables.addAll(drawables);
		for (int i = 0; i < tabTexts.size(); i++) {
			// Uses mTabItems.size() rather than i, so tabs added by a later call are numbered
			// after the earlier ones; the click listener captures this index.
			final int index = mTabItems.size();
			AbTabItemView item = new AbTabItemView(getContext());
			item.init(index, tabTexts.get(i));
			// The red dot starts hidden; showRedPoint turns it on per tab.
			item.getPointTextView().setVisibility(View.GONE);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabItems.add(item);
			mTabLayout.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// The first call builds the adapter, and later calls only notify it. The context must be
		// an Activity, or the cast throws ClassCastException.
		if (mViewPager.getAdapter() == null) {
			mViewPager.setAdapter(new TabFragmentAdapter(((Activity) getContext()).getFragmentManager()));
		} else {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		// Paints the tabs for the pager's current page, which is 0 after the first call.
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int index) {
		mSelectedTabIndex = index;
		for (int i = 0; i < mTabItems.size(); i++) {
			AbTabItemView item = mTabItems.get(i);
			boolean selected = i == index;
			item.setTabTextColor(selected ? mTabSelectColor : mTabTextColor);
			// Example: if tab 2 is selected it uses drawable 5, and unselected it uses 4. A tab
			// whose icon index is past the list keeps the icon it had.
			int icon = i * 2 + (selected ? 1 : 0);
			if (icon < mTabDrawables.size()) {
				item.setTabCompoundDrawables(null, mTabDrawables.get(icon), null, null);
			}
		}
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		selectTab(mSelectedTabIndex);
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		selectTab(mSelectedTabIndex);
	}

	public void setTabBackgroundColor(int color) {
		mTabLayout.setBackgroundColor(color);
	}

	public int getSelectedTabIndex() {
		return mSelectedTabIndex;
	}

	public int getBeforeSelectedTabIndex() {
		return mBeforeSelectedTabIndex;
	}

	public void setBeforeSelectedTabIndex(int index) {
		mBeforeSelectedTabIndex = index;
	}

	public void showRedPoint(int index, boolean show) {
		// Indices outside the tab list are ignored.
		if (index >= 0 && index < mTabItems.size()) {
			mTabItems.get(index).getPointTextView().setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void hideAllRedPoint() {
		for (AbTabItemView item : mTabItems) {
			item.getPointTextView().setVisibility(View.GONE);
		}
	}

	private class TabFragmentAdapter extends FragmentPagerAdapter {

		TabFragmentAdapter(android.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Fragment i belongs to tab i only while the text and fragment lists passed to
			// addItemViews have equal lengths.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
