/*
 * Pages through emoji sets for a ViewPager. Each entry of the emojiCode string array is one page,
 * split on commas into the codes a FaceFragment shows.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvator.velmerio.R;
import com.elvator.velmerio.fragment.FaceFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class FaceFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	private String[] emojiCode;
	public FaceFragmentAdapter(FragmentManager fm,Context context) {
		super(fm);
		emojiCode = context.getResources().getStringArray(R.array.emojiCode);
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps the index inside the array; for positions below getCount it equals the
		// position itself.
		return FaceFragment
				.newInstance(emojiCode[position % emojiCode.length].split(","));
	}

	@Override
	public int getCount() {
		return emojiCode.length;
	}

	@Override
	public int getIconResId(int index) {
		// Returns 0 for every page, so no icon resource is supplied.
		return 0;
	}
}
