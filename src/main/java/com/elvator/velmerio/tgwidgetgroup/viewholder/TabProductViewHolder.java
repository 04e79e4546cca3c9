/*
 * Lays out a widget row that shows up to two products side by side, each with a square image,
 * title, price and struck-through original price. The constructor looks up both cards, sizes the
 * images from the screen width and attaches click handlers. setTabProductData must run before any
 * click, because the handlers read the list it stores. setTabProductData shows or hides the row,
 * sets its top padding from the widget placed above it, and fills the first card. It fills the
 * second card only when the list has exactly two entries.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.Product;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabProductViewHolder extends TGWidgetBaseViewHolder {
    private Context mContext;
    private int mDisplayWidth;
    private View mRootView;


    private RelativeLayout mRl1;
    private ImageView mIv1;
    private TextView mTvTitle1;
    private TextView mTvPric1;
    private TextView mTvOriginalPrice1;

    private RelativeLayout mRl2;
    private ImageView mIv2;
    private TextView mTvTitle2;
    private TextView mTvPric2;
    private TextView mTvOriginalPrice2;

    private List<Product> mTabProductItems;

    private int mIvWidth;
    private int mMissingResource;

    public TabProductViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mRootView = itemView;
        // Two images fill the screen width minus three 4dp gaps (left, middle, right). For
        // example, a 1080px screen where 4dp is 12px gives (1080 - 36) / 2 = 522px per image.
        mIvWidth = (mDisplayWidth - SizeUtil.dip2px(mContext, 4) * 3) / 2;
        // The placeholder and error drawable are picked for the computed image size, and the same
        // one is used for both cards.
        mMissingResource = ImageUtil.getCorrectMissingResource(mIvWidth);

        mRl1 = (RelativeLayout) mRootView.findViewById(R.id.rl1);
        mIv1 = (ImageView) mRootView.findViewById(R.id.iv1);
        mTvTitle1 = (TextView) mRootView.findViewById(R.id.tv_title1);
        mTvPric1 = (TextView) mRootView.findViewById(R.id.tv_price1);
        mTvOriginalPrice1 = (TextView) mRootView.findViewById(R.id.tv_original_price1);
        ViewGroup.LayoutParams params1 = mIv1.getLayoutParams();
        // The height is set to the computed width so each image area is square, matching the
        // square resize passed to Picasso.
        params1.height = mIvWidth;
        mIv1.setLayoutParams(params1);
        mRl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first card always maps to index 0 of the list stored by setTabProductData.
                Product tabProduct = mTabProductItems.get(0);
                if (!EmptyUtils.isEmpty(tabProduct.data.clickUrl)) {
                    String[] scpstr = Utils.scpStrToArr(tabProduct.data.scp);
                    // Click statistics are reported only when the split scp has more than four
                    // parts and a bk value exists, although only the first four parts are passed
                    // on. Navigation to clickUrl happens either way.
                    if (scpstr != null && scpstr.length > 4 && !EmptyUtils.isEmpty(tabProduct.data.bk)) {
                        Utils.clickStaticsFor(WebAct.class, scpstr[0], scpstr[1], scpstr[2], scpstr[3], tabProduct.data.bk);
                    }
                    IntentUtils.startActByUrlFromNative(mContext, tabProduct.data.clickUrl);
                }


            }
        });

        mRl2 = (RelativeLayout) mRootView.findViewById(R.id.rl2);
        mIv2 = (ImageView) mRootView.findViewById(R.id.iv2);
        mTvTitle2 = (TextView) mRootView.findViewById(R.id.tv_title2);
        mTvPric2 = (TextView) mRootView.findViewById(R.id.tv_price2);
        mTvOriginalPrice2 = (TextView) mRootView.findViewById(R.id.tv_original_price2);
        ViewGroup.LayoutParams params2 = mIv2.getLayoutParams();
        params2.height = mIvWidth;
        mIv2.setLayoutParams(params2);
        mRl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second card maps to index 1, which setTabProductData fills only for a
                // two-item list.
                Product tabProduct = mTabProductItems.get(1);
                if (!EmptyUtils.isEmpty(tabProduct.data.clickUrl)) {
                    String[] scpstr = Utils.scpStrToArr(tabProduct.data.scp);
                    if (scpstr != null && scpstr.length > 4 && !EmptyUtils.isEmpty(tabProduct.data.bk)) {
                        Utils.clickStaticsFor(WebAct.class, scpstr[0], scpstr[1], scpstr[2], scpstr[3], tabProduct.data.bk);
                    }
                    IntentUtils.startActByUrlFromNative(mContext, tabProduct.data.clickUrl);
                }
            }
        });

    }


    public void setTabProductData(List<Product> tabProductItems, BaseControl lastBaseControl, int modelIndex) {
        // An empty list hides the whole widget, and the stored list and views are left as they
        // were.
        if (EmptyUtils.isEmpty(tabProductItems)) {
            setVisibility(false);
        } else {
            setVisibility(true);
            int margin = 0;
            mTabProductItems = tabProductItems;
            if (modelIndex == 0 || lastBaseControl == null) {
                margin = 0;
            } else {
                // top spacing depends on the widget placed above this one
                switch (lastBaseControl.name) {
                    case "tabBar":
                        // Integer steps are traced here for a 1080px screen where 1dp is 3px.
                        // (1080 - 12) / 5 = 213. Then 213 * 0.12 = 25.56, which is cast to 25.
                        // Then 25 / 3 = 8, 8 * 3 = 24 and 24 / 3 = 8. So tabPro is 8 and the
                        // margin is 12 - 8 = 4dp.
                        int tabPro = (int) (((mDisplayWidth - SizeUtil.dip2px(mContext, 1) * 4) / 5) * 0.12) / 3 * 3 / 3;
                        margin = 12 - tabPro;
                        break;
                    case "tabProduct":
                        margin = 4;
                        break;
                    case "lineTitle":
                        margin = 0;
                        break;
                    default:
                        margin = 12;
                        break;
                }
            }
            // The margin is in dp and is converted to pixels, then applied as top padding only.
            mRootView.setPadding(0, SizeUtil.dip2px(mContext, margin), 0, 0);

            Product product1 = tabProductItems.get(0);
            // Clearing the old drawable first stops a recycled holder from briefly showing the
            // previous product's image while the new one loads.
            mIv1.setImageDrawable(null);
            if (!EmptyUtils.isEmpty(product1.data.imageUrl)) {
                // The image is loaded at most at the square size, in RGB_565, and skips Picasso's
                // memory cache for both reading and writing. The context tag lets requests be
                // paused or cancelled per context.
                Picasso.with(mContext)
                        .load(product1.data.imageUrl)
                        .placeholder(mMissingResource)
                        .error(mMissingResource)
                        .resize(mIvWidth, mIvWidth)
                        .onlyScaleDown()
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .tag(mContext)
                        .into(mIv1);
            } else {
                mIv1.setImageResource(mMissingResource);
            }
            mTvTitle1.setText(product1.data.title);
            mTvPric1.setText("¥" + product1.data.price);


            // setFlags replaces the paint's whole flag set, so anti-aliasing is switched back on
            // right after adding the strike-through.
            mTvOriginalPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mTvOriginalPrice1.getPaint().setAntiAlias(true);
            mTvOriginalPrice1.setText("¥" + product1.data.originalPrice);
            // Only a list of exactly two items fills the second card. Any other size leaves it
            // invisible.
            if (tabProductItems.size() == 2) {
                mRl2.setVisibility(View.VISIBLE);
                Product product2 = tabProductItems.get(1);
                mIv2.setImageDrawable(null);
                if (!EmptyUtils.isEmpty(product2.data.imageUrl)) {

                    Picasso.with(mContext)
                            .load(product2.data.imageUrl)
                            .placeholder(mMissingResource)
                            .error(mMissingResource)
                            .resize(mIvWidth, mIvWidth)
                            .onlyScaleDown()
                            .config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .tag(mContext)
                            .into(mIv2);

                } else {
                    mIv2.setImageResource(mMissingResource);
                }
                mTvTitle2.setText(product2.data.title);
                mTvPric2.setText("¥" + product2.data.price);


                mTvOriginalPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTvOriginalPrice2.getPaint().setAntiAlias(true);
                mTvOriginalPrice2.setText("¥" + product2.data.originalPrice);
            } else {
                // INVISIBLE rather than GONE keeps the second card's space, so the first card
                // keeps its half-width position.
                mRl2.setVisibility(View.INVISIBLE);
            }

        }
    }
}
