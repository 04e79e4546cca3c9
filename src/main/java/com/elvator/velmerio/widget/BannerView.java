/*
 * Shows an adapter's pages in an auto-scrolling pager, with a title bar and a dot indicator laid
 * over its bottom edge. The constructor builds all three children once; setBannerAdapter wraps the
 * BannerAdapter in a RecyclingPagerAdapter, sets up the indicator and starts the scrolling. Both
 * the first page and later page changes go through showTitle, which reads the stored adapter.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvator.velmerio.adapter.RecyclingPagerAdapter;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.banner.AutoScrollViewPager;
import com.elvator.velmerio.widget.banner.CirclePageIndicatorB;

/**
 * Auto-scrolling banner: a pager of the adapter's views, with dots and a title line at the
 * bottom when the adapter asks for them.
 */
public class BannerView extends FrameLayout {

    /**
     * Gap between automatic page turns, passed to setInterval.
     */
    private static final long INTERVAL = 4500;

    private AutoScrollViewPager mViewPager;
    private CirclePageIndicatorB mIndicator;
    private TextView mTitle;
    private BannerAdapter mBannerAdapter;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new AutoScrollViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = SizeUtil.dip2px(context, 6);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(0x80000000);
        mTitle.setSingleLine(true);
        // The bottom padding is three times the others, which leaves room under the text for the
        // indicator, since both sit at the same bottom edge.
        mTitle.setPadding(padding, padding, padding, padding * 3);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mIndicator = new CirclePageIndicatorB(context, null);
        mIndicator.setPadding(padding, padding, padding, padding);
        // Added last, so the FrameLayout draws the dots above both the pager and the title.
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public void setBannerAdapter(BannerAdapter bannerAdapter) {
        mBannerAdapter = bannerAdapter;
        // The wrapper reads mBannerAdapter on each call, so it delegates to the adapter stored
        // just above.
        mViewPager.setAdapter(new RecyclingPagerAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup container) {
                return mBannerAdapter.getView(position, convertView);
            }

            @Override
            public int getCount() {
                return mBannerAdapter.getSize();
            }
        });
        mIndicator.setViewPager(mViewPager);
        // With one page or none the dots stay hidden even when the adapter asks for them.
        mIndicator.setVisibility(bannerAdapter.isIndicatorShow() && bannerAdapter.getSize() > 1 ? VISIBLE : GONE);
        // The page listener only fires on later page changes, so the first page's title is set
        // here.
        showTitle(0);
        mViewPager.setInterval(INTERVAL);
        mViewPager.startAutoScroll();
    }

    private void showTitle(int position) {
        // The title is hidden when no adapter is set, when titles are off, or when the position is
        // past the last page; with a size of 0, every position is hidden.
        if (mBannerAdapter != null && mBannerAdapter.isTitleShow() && position < mBannerAdapter.getSize()) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(mBannerAdapter.getTitle(position));
        } else {
            mTitle.setVisibility(GONE);
        }
    }

    /**
     * Supplies the banner's pages; getView may get a page view back for reuse.
     */
    public static abstract class BannerAdapter {

        public abstract View getView(int position, View convertView);

        public abstract boolean isTitleShow();

        public abstract String getTitle(int position);

        public abstract int getSize();

        public abstract boolean isIndicatorShow();
    }
}
