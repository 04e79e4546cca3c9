/*
 * Sizes and binds one tab cell. All sizes come from the screen width once, in the constructor.
 * setTabBarItemData then switches the icon, text colour, background and indicator triangle by the
 * item's selected flag.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.tgwidgetgroup.widget.TabBarTriangleView;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

public class TabBarItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Triangle width as a fraction of the cell width.
     */
    public static final double RATIO_TRIANGLEWIDTH_ITEMWIDTH = 0.12;

    private Context mContext;
    private int mDisplayWidth;
    private int mItemWidth;
    private View mRootView;
    private LinearLayout mLlBg;
    private ImageView mIv;
    private TextView mTv;
    private TabBarTriangleView mTriangle;

    public TabBarItemViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        // Five cells fill the screen with four 1 dp gaps between them; at 1080 px and 3 px per dp,
        // (1080 - 12) / 5 = 213 px.
        mItemWidth = (mDisplayWidth - SizeUtil.dip2px(mContext, 1) * 4) / 5;
        mRootView = itemView;
        mIv = (ImageView) mRootView.findViewById(R.id.iv);
        ViewGroup.LayoutParams ivLayoutParams = mIv.getLayoutParams();
        // The icon is a square of the cell width divided by 3.75, e.g. 213 / 3.75 = 56 px after
        // truncation.
        ivLayoutParams.width = (int) (mItemWidth / 3.75);
        ivLayoutParams.height = (int) (mItemWidth / 3.75);
        mIv.setLayoutParams(ivLayoutParams);
        mTv = (TextView) mRootView.findViewById(R.id.tv);
        mLlBg = (LinearLayout)mRootView.findViewById(R.id.ll_bg);
        mTriangle = (TabBarTriangleView) mRootView.findViewById(R.id.triangle);
        ViewGroup.LayoutParams triangleLayoutParams = mTriangle.getLayoutParams();
        // Width rounded down to a multiple of 3 so the height is exactly a third of it
        triangleLayoutParams.width = (int) (mItemWidth * RATIO_TRIANGLEWIDTH_ITEMWIDTH) / 3 * 3;
        // With a 213 px cell: 213 × 0.12 = 25.56, truncated to 25 and rounded down to 24, giving a
        // height of 8.
        triangleLayoutParams.height = triangleLayoutParams.width / 3;
        mTriangle.setLayoutParams(triangleLayoutParams);
    }

    public void setTabBarItemData(TabBarItem tabBarItem) {
        mTv.setText(tabBarItem.title);
        if (tabBarItem.selected) {
            // Selected tabs load activityImageUrl and others load imageUrl, both resized to the
            // icon's own square size.
            Picasso.with(mContext).load(tabBarItem.activityImageUrl)
                    .resize((int)(mItemWidth / 3.75), (int)(mItemWidth / 3.75))
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .tag(mContext)
                    .into(mIv);
            mTv.setTextColor(Color.WHITE);
            mLlBg.setBackgroundColor(Color.rgb(65, 181, 96));
            mTriangle.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(mContext).load(tabBarItem.imageUrl)
                    .resize((int)(mItemWidth / 3.75), (int)(mItemWidth / 3.75))
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .tag(mContext)
                    .into(mIv);
            mTv.setTextColor(Color.parseColor("#222222"));
            mLlBg.setBackgroundColor(Color.WHITE);
            // INVISIBLE rather than GONE keeps the triangle's space, so the cell height does not
            // change with selection.
            mTriangle.setVisibility(View.INVISIBLE);
        }
    }
}
