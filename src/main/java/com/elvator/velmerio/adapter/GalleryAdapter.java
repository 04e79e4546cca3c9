/*
 * Feeds a RecyclerView of square thumbnails for local image file paths, each with a delete button.
 * Images are decoded from disk by Picasso. A delete tap is only reported to the listener set
 * through setOnItemDeleteLitener. The adapter never changes mPaths itself, so the listener has to
 * update the list and notify the adapter.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 预览页底部已选图片的缩略图列表，每项带删除按钮
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemDeleteLitener {
        void onItemDelete(View view, int position);
    }

    private Context mContext;
    private List<String> mPaths;
    private OnItemDeleteLitener mOnItemDeleteLitener;
    /**
     * Pixel size read once from resources and used for both sides of every thumbnail.
     */
    private int mThumbSize;

    public GalleryAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
        mThumbSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_thumb_size);
    }

    public void setOnItemDeleteLitener(OnItemDeleteLitener listener) {
        mOnItemDeleteLitener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // resize plus centerCrop fills the square without distortion. RGB_565 uses half the memory
        // per pixel of ARGB_8888 but has no alpha channel.
        Picasso.with(mContext).load(new File(mPaths.get(position)))
                .placeholder(R.drawable.pic_placeholder)
                .resize(mThumbSize, mThumbSize)
                .centerCrop()
                .config(Bitmap.Config.RGB_565)
                .into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // correct after earlier items are removed. NO_POSITION, as during a pending
                // removal, is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemDeleteLitener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemDeleteLitener.onItemDelete(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null path list counts as empty.
        return mPaths == null ? 0 : mPaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.gallery_image);
            delete = (ImageView) itemView.findViewById(R.id.gallery_delete);
        }
    }
}
