/*
 * Shows a grid of poster images in a RecyclerView, where each cell is a bare ImageView whose width
 * is one column of the display width. The constructor fixes the display width, column count, item
 * list and height-to-width ratio. onCreateViewHolder sizes every cell from these values.
 * onBindViewHolder loads the item's image through Picasso at that same size, or shows a
 * placeholder when the item has no URL.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.tgwidgetgroup.model.AdPosterItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdPosterGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<AdPosterItem> mAdPosterItems;

    private int mDisplayWidth;
    private int mSpanCount;
    private double mIvAspectRatio;

    public AdPosterGridAdapter(Context context, int spanCount, List<AdPosterItem> adPosterDatas, double aspectRatio) {
        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mSpanCount = spanCount;
        mAdPosterItems = adPosterDatas;
        mIvAspectRatio = aspectRatio;
    }

    @Override
    public int getItemCount() {
        return mAdPosterItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(mContext);
        // Cell height is the column width times the ratio, and the column width is divided as
        // integers first: for width 1080, 3 columns and ratio 0.5, the height is 360 * 0.5 = 180.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mDisplayWidth / mSpanCount * mIvAspectRatio));
        iv.setLayoutParams(p);
        // FIT_XY stretches the bitmap to the fixed cell size, so the image's own proportions are
        // not kept.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return new AdPosterViewGridHolder(iv);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int missingResource;

        /*
         * The placeholder is chosen by the smaller side of a grid cell.
         */
        missingResource = ImageUtil.getCorrectMissingResource(
                Math.min((mDisplayWidth / mSpanCount),
                        (int)((mDisplayWidth / mSpanCount) * mIvAspectRatio)));

        final AdPosterViewGridHolder adPosterViewGridHolder = (AdPosterViewGridHolder) holder;
        // Clearing the drawable stops a recycled cell from briefly showing the previous item's
        // poster while the new load runs.
        adPosterViewGridHolder.iv.setImageDrawable(null);
        if (!EmptyUtils.isEmpty(mAdPosterItems.get(position).imageUrl)) {
            // The decode is capped at the cell size, only ever shrinking. RGB_565 uses 2 bytes per
            // pixel with no alpha, against 4 for ARGB_8888.
            Picasso.with(mContext)
                    .load(mAdPosterItems.get(position).imageUrl)
                    .placeholder(missingResource)
                    .error(missingResource)
                    .resize(mDisplayWidth / mSpanCount, (int) ((mDisplayWidth / mSpanCount) * mIvAspectRatio))
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .into(adPosterViewGridHolder.iv);
        } else {
            adPosterViewGridHolder.iv.setImageResource(missingResource);
        }
    }

    /**
     * The item view is the ImageView itself, so the cast in the constructor depends on
     * onCreateViewHolder passing an ImageView.
     */
    private class AdPosterViewGridHolder extends RecyclerView.ViewHolder {

        public ImageView iv;

        public AdPosterViewGridHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView;
        }
    }
}
