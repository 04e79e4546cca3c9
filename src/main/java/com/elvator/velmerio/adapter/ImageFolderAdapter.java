/*
 * Lists album folders in a GridView. Each cell shows the folder's first image as a square
 * thumbnail, with the folder name and image count. The thumbnail side is the screen width divided
 * by the grid's column count, fixed at construction. Views are recycled through a ViewHolder
 * stored in the row's tag.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.storage.ImageFolder;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 相册文件夹的适配器：第一张图片、文件夹名称和图片数量
 */
public class ImageFolderAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageFolder> mFolders;
    private LayoutInflater mInflater;
    private int mColumnWidth;

    public ImageFolderAdapter(Context context, List<ImageFolder> folders, GridView gridView) {
        mContext = context;
        mFolders = folders;
        mInflater = LayoutInflater.from(context);
        // When the grid reports no positive column count, two columns are assumed so the division
        // below stays valid.
        int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 2;
        // For example, a 1080 px display with 3 columns gives 360 px thumbnails.
        mColumnWidth = SysUtils.getDisplayW(context) / columns;
    }

    @Override
    public int getCount() {
        return mFolders == null ? 0 : mFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_folder, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.folder_image);
            holder.name = (TextView) convertView.findViewById(R.id.folder_name);
            holder.count = (TextView) convertView.findViewById(R.id.folder_count);
            // The height is only set when the row is inflated. Recycled rows keep it because
            // mColumnWidth never changes after construction.
            holder.image.getLayoutParams().height = mColumnWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageFolder folder = mFolders.get(position);
        holder.name.setText(folder.getFolderName());
        // Converted to a String because TextView.setText(int) would treat the number as a string
        // resource id.
        holder.count.setText(Integer.toString(folder.getImageCounts()));
        if (!TextUtils.isEmpty(folder.getTopImagePath())) {
            // Cache policies are off for reading and writing, so each bind decodes the file again
            // and nothing from it is kept in Picasso's memory cache. resize with centerCrop and
            // onlyScaleDown fills the square without enlarging small photos.
            Picasso.with(mContext).load(new File(folder.getTopImagePath()))
                    .placeholder(R.drawable.pic_placeholder)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .resize(mColumnWidth, mColumnWidth)
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .onlyScaleDown().into(holder.image);
        } else {
            // Folders without a top image path show the placeholder, which also clears any image
            // left in a recycled row.
            holder.image.setImageResource(R.drawable.pic_placeholder);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
    }
}
