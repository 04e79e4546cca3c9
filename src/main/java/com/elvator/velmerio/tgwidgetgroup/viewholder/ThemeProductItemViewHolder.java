/*
 * Binds one product cell inside a horizontal list: a 100dp image, an optional corner tag, a title,
 * a price and a struck-through original price. A null item hides the cell. The hasTitle flag
 * removes both the title and the tag.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProductItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.squareup.picasso.Picasso;

public class ThemeProductItemViewHolder extends RecyclerView.ViewHolder {


    private Context mContext;
    private View mRootView;
    private ImageView mIv;
    private ImageView mIvTag;
    private TextView mTvTitle;
    private TextView mTvCurPrice;
    private TextView mTvOriginalPrice;
    private int mMissingResource;

    public ThemeProductItemViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        // The placeholder is chosen for the 100dp size that the image is later resized to.
        mMissingResource =  ImageUtil.getCorrectMissingResource(SizeUtil.dip2px(mContext, 100));

        mRootView = itemView;
        mIv = (ImageView) mRootView.findViewById(R.id.goods_img);
        mIvTag = (ImageView) mRootView.findViewById(R.id.iv_tag);
        mTvTitle = (TextView) mRootView.findViewById(R.id.goods_name);
        mTvCurPrice = (TextView) mRootView.findViewById(R.id.goods_price);
        mTvOriginalPrice = (TextView) mRootView.findViewById(R.id.goods_old_price);

    }

    public void setThemeProductItemData(ThemeProductItem themeProductItem , boolean hasTitle) {
        if (themeProductItem != null) {

            mRootView.setVisibility(View.VISIBLE);
            // Clearing first stops a recycled cell from showing the previous item's image during
            // loading.
            mIv.setImageDrawable(null);
            if (!EmptyUtils.isEmpty(themeProductItem.imageUrl)) {

                // Unlike the other holders here, this load does not set a memory policy, so
                // Picasso's default caching applies.
                Picasso.with(mContext)
                        .load(themeProductItem.imageUrl)
                        .placeholder(mMissingResource)
                        .error(mMissingResource)
                        .resize(SizeUtil.dip2px(mContext, 100), SizeUtil.dip2px(mContext, 100))
                        .onlyScaleDown()
                        .config(Bitmap.Config.RGB_565)
                        .tag(mContext)
                        .into(mIv);
            } else {
                mIv.setImageResource(mMissingResource);
            }

            // The tag is made visible first so that an earlier GONE from a recycled cell is
            // undone. Only the default branch hides it again.
            mIvTag.setVisibility(View.VISIBLE);
            // 1 = hot, 2 = sale, 3 = new
            switch (themeProductItem.itemTag) {
                case 1:
                    mIvTag.setImageResource(R.drawable.tg_widget_tag_hot);
                    break;
                case 2:
                    mIvTag.setImageResource(R.drawable.tg_widget_tag_sale);
                    break;
                case 3:
                    mIvTag.setImageResource(R.drawable.tg_widget_tag_new);
                    break;
                default:
                    mIvTag.setVisibility(View.GONE);
                    break;

            }
            // This runs after the switch, so a cell without a title also hides its tag whatever
            // itemTag says.
            if (hasTitle) {
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
                mIvTag.setVisibility(View.GONE);
            }

            mTvTitle.setText(themeProductItem.title);
            mTvCurPrice.setText("¥" + themeProductItem.price);

            // setFlags replaces all paint flags, so anti-aliasing is set again after the
            // strike-through.
            mTvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mTvOriginalPrice.getPaint().setAntiAlias(true);
            mTvOriginalPrice.setText("¥" + themeProductItem.originalPrice);
        } else {
            // A null item hides the cell, and its other views keep their previous content.
            mRootView.setVisibility(View.GONE);
        }

    }
}
