/*
 * Shows a theme block made of a full-width banner image, a triangle marker and a horizontal list
 * of up to eight product items. The constructor sizes the banner, builds the horizontal list
 * around a list field it shares with the adapter, and installs click handlers for both the banner
 * and the list. setThemeProductData stores the theme, sets the top padding, and hides the block
 * unless at least four items exist. It then refills the shared list in place and notifies the
 * adapter. Both click handlers read the theme stored by the last setThemeProductData call.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.ItemDecoration.ThemeProductItemItemDecoration;
import com.elvator.velmerio.tgwidgetgroup.adapter.ThemeProductItemAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProduct;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProductItem;
import com.elvator.velmerio.tgwidgetgroup.widget.TriangleView;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ThemeProductViewHolder extends TGWidgetBaseViewHolder {


    private View mRootView;
    private Context mContext;

    private ImageView mIv;
    private TriangleView mTriangleView;
    private WrapRecyclerView mRecyclerView;

    private ThemeProductItemAdapter mAdapter;
    private List<ThemeProductItem> mThemeProductItems;

    private ThemeProductItemItemDecoration mItemDecoration;

    private int mMissingResource;

    private ThemeProduct mThemeProduct;
    private int mDisplayWidth;
    /**
     * Banner height is the display width times this ratio. For example, a 1080px width gives (int)
     * 759.72 = 759px.
     */
    private final double ASPECT_RATIO_IV = 0.7034482758620689;

    public ThemeProductViewHolder(Context context, View itemView) {
        super(itemView);

        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(context);
        mRootView = itemView;

        mIv = (ImageView) mRootView.findViewById(R.id.iv);

        ViewGroup.LayoutParams params = mIv.getLayoutParams();


        params.height = (int) (mDisplayWidth * ASPECT_RATIO_IV);

        mIv.setLayoutParams(params);
        // The placeholder is picked for the banner's smaller side.
        mMissingResource =  ImageUtil.getCorrectMissingResource(Math.min(mDisplayWidth,params.height));
        mTriangleView = (TriangleView) mRootView.findViewById(R.id.triangleview);

        mRecyclerView = (WrapRecyclerView) mRootView.findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager
                .HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mThemeProductItems = new ArrayList<>();

        // The adapter is given the same list object that setThemeProductData clears and refills.
        // Replacing this list instead of mutating it would leave the adapter showing stale data.
        mAdapter = new ThemeProductItemAdapter(mContext, mThemeProductItems, true);

        mRecyclerView.setAdapter(mAdapter);

        mIv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both handlers depend on mThemeProduct having been set by setThemeProductData.
                if (!EmptyUtils.isEmpty(mThemeProduct.data.clickUrl)) {
                    String[] scpstr = Utils.scpStrToArr(mThemeProduct.data.scp);
                    if (scpstr != null && scpstr.length > 4 && !EmptyUtils.isEmpty(mThemeProduct.data.bk)) {
                        Utils.clickStaticsFor(WebAct.class,scpstr[0],scpstr[1],scpstr[2],scpstr[3],mThemeProduct
                                .data.bk);

                    }
                    IntentUtils.startActByUrlFromNative(mContext, mThemeProduct.data.clickUrl);
                }
            }
        });

        mRecyclerView.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // the position after the last product is the "more" entry
                if (position == mThemeProductItems.size()) {

                    if (!EmptyUtils.isEmpty(mThemeProduct.data.clickUrl)) {
                        // This path checks scp for emptiness before splitting it. It reports the
                        // statistic with "mr" appended to the third part, which keeps it apart
                        // from banner clicks.
                        String[] scpstr = EmptyUtils.isEmpty(mThemeProduct.data.scp) ? null
                                : Utils.scpStrToArr(mThemeProduct.data.scp);
                        if (scpstr != null && scpstr.length > 4 && !EmptyUtils.isEmpty(mThemeProduct.data.bk)) {
                            Utils.clickStaticsFor(WebAct.class,scpstr[0],scpstr[1],scpstr[2]+"mr",scpstr[3],mThemeProduct
                                    .data.bk);
                        }
                        IntentUtils.startActByUrlFromNative(mContext, mThemeProduct.data.clickUrl);
                    }
                } else {
                    // Other positions open the matching item's own clickUrl and report its own scp
                    // and bk.
                    if (!EmptyUtils.isEmpty(mThemeProductItems.get(position).clickUrl)) {
                        String[] scpstr = Utils.scpStrToArr(mThemeProductItems.get(position).scp);
                        if (scpstr != null && scpstr.length > 4 && !EmptyUtils.isEmpty(mThemeProductItems.get
                                (position).bk)) {
                            Utils.clickStaticsFor(WebAct.class,scpstr[0],scpstr[1],scpstr[2],scpstr[3],mThemeProductItems.get
                                    (position).bk);
                        }
                        IntentUtils.startActByUrlFromNative(mContext, mThemeProductItems.get(position).clickUrl);
                    }
                }
            }
        });
    }

    public void setThemeProductData(ThemeProduct themeProductData ,boolean lastIsTitle , int modelIndex) {
        // The theme is stored before validation, so even a rejected or null theme replaces the one
        // the click handlers use.
        mThemeProduct = themeProductData;

        // There is no top gap when this is the first widget or a title sits directly above it.
        // Otherwise the gap is 12dp.
        if (lastIsTitle || modelIndex == 0) {
            mRootView.setPadding(0, 0, 0, 0);

        } else {
            mRootView.setPadding(0,SizeUtil.dip2px(mContext,12),0,0);
        }

        // Fewer than four items, or a missing theme or data, hides the whole block.
        if (mThemeProduct != null && mThemeProduct.data != null && mThemeProduct.data.items != null && mThemeProduct
                .data.items.size() >= 4) {
            setVisibility(true);

            if (!EmptyUtils.isEmpty(mThemeProduct.data.imageUrl)) {
                mIv.setVisibility(View.VISIBLE);
                mIv.setImageDrawable(null);
                if (!EmptyUtils.isEmpty(mThemeProduct.data.imageUrl)) {

                    Picasso.with(mContext)
                            .load(mThemeProduct.data.imageUrl)
                            .placeholder(mMissingResource)
                            .error(mMissingResource)
                            .resize(mDisplayWidth, (int) (mDisplayWidth * ASPECT_RATIO_IV))
                            .onlyScaleDown()
                            .config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .tag(mContext)
                            .into(mIv);

                } else {
                    mIv.setImageResource(mMissingResource);
                }
            } else {
                // Without a banner image, the triangle marker is hidden together with the banner.
                mIv.setVisibility(View.GONE);
                mTriangleView.setVisibility(View.GONE);
            }

            if (EmptyUtils.isEmpty(mThemeProduct.data.items)) {
                mTriangleView.setVisibility(View.GONE);
            } else {
                // The triangle is shown only when a banner image is present.
                mTriangleView.setVisibility(EmptyUtils.isEmpty(mThemeProduct.data.imageUrl) ? View.GONE : View.VISIBLE);
                // The decoration is created once and rebuilt only when the item count changes. The
                // old one is removed first, so spacing is never applied twice.
                if (mItemDecoration == null) {
                    mItemDecoration = new ThemeProductItemItemDecoration(mThemeProduct.data.items.size(), SizeUtil
                            .dip2px(mContext, 10));
                    mRecyclerView.addItemDecoration(mItemDecoration);
                } else if (mItemDecoration.count != mThemeProduct.data.items.size()) {
                    mRecyclerView.removeItemDecoration(mItemDecoration);
                    mItemDecoration = new ThemeProductItemItemDecoration(mThemeProduct.data.items.size(), SizeUtil
                            .dip2px(mContext, 10));
                    mRecyclerView.addItemDecoration(mItemDecoration);
                }
                mThemeProductItems.clear();

                // At most eight items are shown. For example, twelve items show the first eight,
                // and the "more" position becomes 8.
                if (mThemeProduct.data.items.size() > 8) {
                    mThemeProductItems.addAll(mThemeProduct.data.items.subList(0, 8));
                } else {
                    mThemeProductItems.addAll(mThemeProduct.data.items);
                }
                mAdapter.notifyDataSetChanged();
                // Resetting the scroll stops a recycled holder from keeping the previous theme's
                // horizontal offset.
                mRecyclerView.scrollToPosition(0);
            }

        } else {

            setVisibility(false);
        }
    }
}
