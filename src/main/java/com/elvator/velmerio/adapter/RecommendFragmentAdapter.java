/*
 * Splits one product list into pages of four and gives each page to a new RecommendFragment inside
 * a view pager. When there is more than one page, the pager reports a large fixed count, and
 * getItem folds each position back onto the real pages with a modulo, so swiping wraps around.
 */
package com.elvator.velmerio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvator.velmerio.fragment.RecommendFragment;
import com.elvator.velmerio.json.ProductVo;

import java.util.List;

public class RecommendFragmentAdapter extends FragmentStatePagerAdapter {
    private int mPageSize;
    private List<ProductVo.Data> mDataList;
    private static final int PAGE_COUNT = 4;

    public RecommendFragmentAdapter(FragmentManager fm, List<ProductVo.Data> dataList, int pageSize) {
        super(fm);
        mDataList = dataList;
        mPageSize = pageSize;
    }

    /**
     * Example with three pages and ten products: position 5 gives 5 % 3 = 2, so start is 8 and end
     * is 12, clamped to 10, which yields products 8 and 9. The fragment still receives page number
     * 6.
     */
    @Override
    public Fragment getItem(int position) {
        int start;
        int end;

        if (position > (mPageSize - 1)) {
            start = (position % mPageSize) * PAGE_COUNT;
            end = (position % mPageSize + 1) * PAGE_COUNT;
            if (end > mDataList.size()) {
                end = mDataList.size();
            }
        } else {
            start = position * PAGE_COUNT;
            end = (position + 1) * PAGE_COUNT;
            if (end > mDataList.size()) {
                end = mDataList.size();
            }
        }

        List<ProductVo.Data> subList = mDataList.subList(start, end);
        return RecommendFragment.newInstance(subList, position + 1);
    }

    @Override
    public int getCount() {
        // large page count so the pager can scroll in a loop
        return mPageSize > 1 ? 1200 : 1;
    }

}
