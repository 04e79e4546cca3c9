/*
 * Supplies banner pages from a list of TgAdv entries. getView maps a pager position to a list
 * index by modulo and reuses views through a ViewHolder tag. It sets the title and loads the image
 * with Picasso, sized to the display width and only scaled down. When infinite looping is enabled,
 * the count becomes Integer.MAX_VALUE so positions wrap: with 3 ads, position 7 maps to index 1.
 * Each page gets a BannerClickListener that records a click statistic and opens the entry's
 * clickUrl.
 */
package com.elvator.velmerio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.storage.TgAdv;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * pagerAdapter.
 */
public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {
    private final LayoutInflater mInflater;
    private Activity mActivity;
    private boolean isInfiniteLoop;
    /**
     * Captured once in the constructor, so getPosition always wraps over the original length,
     * while getCount reads the live list size.
     */
    private int size;
    private int mWidth;
    private ArrayList<TgAdv> mAdvList = new ArrayList<>();
    public AdvertImagePagerAdapter(Activity context, ArrayList<TgAdv> list) {
        this.mActivity = context;
        this.mAdvList  = list;
        // The list must be non-null because its size is read here.
        this.size = mAdvList.size();
        this.mInflater = LayoutInflater.from(mActivity);
        // Looping is off until setInfiniteLoop(true) is called. That method returns this, so the
        // call can be chained after construction.
        isInfiniteLoop = false;

        mWidth = SysUtils.getDisplayW(context);
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mAdvList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // getView requires a non-empty list, since a size of 0 makes this modulo throw
        // ArithmeticException.
        return position % size;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_banner, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            // Set once at inflation, because the holder and its views are reused for later pages.
            // The alpha value 150 is out of 255.
            holder.title.getBackground().setAlpha(150);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TgAdv data = mAdvList.get(getPosition(position));
        if(data != null && !TextUtils.isEmpty(data.name)) {
            holder.title.setText(data.name);
        } else {
            holder.title.setText("");
        }
        // Entries with no name or image still render, with an empty title and the placeholder
        // image.
        if(data != null && !TextUtils.isEmpty(data.imageUrl)) {
            Picasso.with(mActivity).load(ImageUrlUtils.getImageUrl(data.imageUrl))
                    .placeholder(R.drawable.missing_img_hor).error(R.drawable.missing_img_hor)
                    .resize(mWidth, mWidth)
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)//效率高些
                    .into(holder.imageView);
        } else {
            // Cancelling stops an earlier load on a recycled view from replacing the placeholder
            // later.
            Picasso.with(mActivity).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.missing_img_hor);
        }
        // The listener gets the list index mapped from the pager position.
        view.setOnClickListener(new BannerClickListener(getPosition(position), data));
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView title;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }


    class BannerClickListener implements View.OnClickListener {
        private int index;
        private TgAdv data;

        private BannerClickListener(int index, TgAdv data) {
            this.index = index;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Entries without a clickUrl ignore taps, and no statistic is recorded for them.
            if(data != null && !TextUtils.isEmpty(data.clickUrl)) {
                Utils.clickStaticsFor(WebAct.class, "01", "M", "bn", Utils.getStaticsIndex(index));
                IntentUtils.startActByUrlFromNative(mActivity, data.clickUrl);
            }
        }
    }
}
