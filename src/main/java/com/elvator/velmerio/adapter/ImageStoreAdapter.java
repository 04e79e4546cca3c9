/*
 * Feeds a grid of local image files, three columns across the display, with each thumbnail decoded
 * as a square one column wide. getView binds a new or recycled cell through a ViewHolder. It loads
 * the file at the image's path with LocalBitmapThum on API 21 and 22 and with Picasso on other
 * versions, or shows the placeholder when the path is empty. setItemSize replaces the layout
 * params that getView sets on every cell.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.utils.LocalBitmapThum;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 图库的适配器
 */
public class ImageStoreAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private AbsListView.LayoutParams mLayoutParams;

    /**
     * Display width divided by 3 in pixels, used for both sides of each decoded thumbnail; integer
     * division drops the remainder, so 1080 and 1081 both give 360.
     */
    private int mColunWidth;// 每一列的宽度

    public List<Image> mImages;

    public ImageStoreAdapter(Context context, List<Image> imageInfos) {
        this.mContext = context;

        mColunWidth = SysUtils.getDisplayW(mContext)/3;
        mImages = imageInfos;
        mInflater = LayoutInflater.from(context);

        mLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Replacing the params alone would not resize cells already on screen; the notify makes the
     * grid rebind them, and getView then sets the new params on each one.
     */
    public void setItemSize(int width, int height) {
        mLayoutParams = new AbsListView.LayoutParams(width, height);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gv_imagestore, null);
            viewHolder = new ViewHolder();
            viewHolder.rlImageStore = (RelativeLayout) convertView
                    .findViewById(R.id.rl_imagestore);

            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Image image = mImages.get(position);
        if (!TextUtils.isEmpty(image.path)) {
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {//5.0/5.1系统上改用LocalBitmapThum加载缩略图
                // The ImageView's own tag holds one LocalBitmapThum per view, separate from the
                // ViewHolder on the cell's tag, so a recycled cell reuses its loader instead of
                // building a new one on each bind.
                LocalBitmapThum flagLocalBitmapThum = (LocalBitmapThum) viewHolder.imageView.getTag();
                if (null == flagLocalBitmapThum) {
                    flagLocalBitmapThum = new LocalBitmapThum(viewHolder.imageView, mColunWidth, mColunWidth, R.drawable.pic_placeholder);
                    viewHolder.imageView.setTag(flagLocalBitmapThum);
                }
                flagLocalBitmapThum.getThum(new File(image.path));
            } else {
                // Picasso skips its memory and disk caches here, so each bind decodes the file
                // again into a column-wide square, center cropped, in RGB_565, and never enlarged
                // past the source size.
                Picasso.with(mContext).load(new File(image.path)).placeholder(R.drawable.pic_placeholder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .resize(mColunWidth, mColunWidth)
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .onlyScaleDown().into(viewHolder.imageView);
            }
        } else {
            // Cancelling first stops a Picasso load started for this recycled view's earlier row
            // from replacing the placeholder later.
            Picasso.with(mContext).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.pic_placeholder);
        }

        // Applied on every bind, not only on inflation, so sizes set by setItemSize reach recycled
        // cells too.
        convertView.setLayoutParams(mLayoutParams);
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rlImageStore;
        ImageView imageView;
    }
}
