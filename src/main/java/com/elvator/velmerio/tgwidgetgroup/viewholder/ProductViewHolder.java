/*
 * Binds one product card: a square image spanning the screen width, an optional corner tag, a
 * country flag and the text fields for title, promotion, country, store, price, original price and
 * amount sold. The constructor sizes the image and sets a single click handler on the card root,
 * and setProductData swaps in a new ProductItem that the handler reads at tap time. A null item
 * hides the card.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.ProductItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ProductViewHolder extends TGWidgetBaseViewHolder{

    private Context mContext;
    private int mDisplayWidth;
    private int mMissingResource;
    private View mRootView;
    private ImageView mIv;
    private ImageView mIvTag;
    private TextView mTvTitle;
    private TextView mTvPromotion;
    private ImageView mIvCountry;
    private TextView mTvCountry;
    private TextView mTvStore;
    private TextView mTvSoldQty;
    private TextView mTvPrice;
    private TextView mTvOriginalPrice;
    private ProductItem mProductItem;


    public ProductViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mRootView = itemView;
        mIv = (ImageView) mRootView.findViewById(R.id.iv);
        ViewGroup.LayoutParams lp = mIv.getLayoutParams();
        // Height equals width, so the image area is a square one screen wide.
        lp.height = mDisplayWidth;
        mIv.setLayoutParams(lp);
        mIvTag = (ImageView) mRootView.findViewById(R.id.iv_tag);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mTvPromotion = (TextView) mRootView.findViewById(R.id.tv_promotion);
        mIvCountry = (ImageView) mRootView.findViewById(R.id.iv_country);
        mTvCountry = (TextView) mRootView.findViewById(R.id.tv_country);
        mTvStore = (TextView) mRootView.findViewById(R.id.tv_store);
        mTvSoldQty = (TextView) mRootView.findViewById(R.id.tv_soldqty);
        mTvPrice = (TextView) mRootView.findViewById(R.id.tv_price);
        mTvOriginalPrice = (TextView) mRootView.findViewById(R.id.tv_originalprice);

        // The placeholder is chosen from the full screen width, the side of the square.
        mMissingResource = ImageUtil.getCorrectMissingResource(mDisplayWidth);


        mRootView.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setProductData having stored an item; statistics go out only when scp
                // yields more than four parts and bk is non-empty, while navigation needs only
                // clickUrl.
                if (!EmptyUtils.isEmpty(mProductItem.clickUrl)) {
                    String[] paramArr = Utils.scpStrToArr(mProductItem.scp);
                    if (paramArr != null && paramArr.length > 4
                            && !EmptyUtils.isEmpty(mProductItem.bk)) {
                        Utils.clickStaticsFor(WebAct.class, paramArr[0], paramArr[1], paramArr[2], paramArr[3], mProductItem.bk);
                    }
                    IntentUtils.startActByUrlFromNative(mContext, mProductItem.clickUrl);
                }
            }
        });
    }

    public void setProductData(ProductItem productItem, boolean hasTitle, int position) {

        mProductItem = productItem;

        if (null == productItem) {
            setVisibility(false);
        } else {
            setVisibility(true);
            // The 12 dp gap separates cards only when no title row sits above and the card is not
            // first in the list.
            if (!hasTitle && (0 != position)) {
                mRootView.setPadding(0, SizeUtil.dip2px(mContext, 12), 0, 0);
            } else {
                mRootView.setPadding(0, 0, 0, 0);
            }

            // Drops the previous picture of this reused card before the new load starts.
            mIv.setImageDrawable(null);
            if (!EmptyUtils.isEmpty(productItem.imageUrl)) {
                // The memory policy skips the in-memory cache on read and write, so these
                // full-width bitmaps are always decoded afresh and not kept there.
                Picasso.with(mContext).load(productItem.imageUrl)
                        .placeholder(mMissingResource)
                        .error(mMissingResource)
                        .resize(mDisplayWidth, mDisplayWidth)
                        .onlyScaleDown()
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .tag(mContext)
                        .into(mIv);
            } else {
                mIv.setImageResource(mMissingResource);
            }

            // Made visible first because an earlier binding may have hidden it; only the default
            // branch hides it again.
            mIvTag.setVisibility(View.VISIBLE);
            // Tags 1, 2 and 3 pick the hot, sale and new badges, and any other value shows no
            // badge.
            switch (productItem.itemTag) {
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

            // The flag is decoded to a 10dp box and fitted inside it, keeping its aspect ratio.
            // An empty address is passed as null, which shows the placeholder instead of loading.
            Picasso.with(mContext).load(EmptyUtils.isEmpty(productItem.countryImageUrl)
                    ? null : productItem.countryImageUrl)
                    .resize(SizeUtil.dip2px(mContext, 10), SizeUtil.dip2px(mContext, 10))
                    .placeholder(R.drawable.missing_img_square)
                    .error(R.drawable.missing_img_square)
                    .centerInside()
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .into(mIvCountry);

            mTvTitle.setText(productItem.title);
            mTvPromotion.setText(productItem.promotion);
            mTvCountry.setText(productItem.countryName);
            mTvStore.setText(productItem.storeName);
            // Both prices are shown as the raw field value after a yuan sign, with no formatting.
            mTvPrice.setText("¥" + productItem.price);
            mTvOriginalPrice.setText("¥" + productItem.originalPrice);
            // setFlags replaces every paint flag, clearing anti-aliasing, which is why it is
            // switched back on just after.
            mTvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mTvOriginalPrice.getPaint().setAntiAlias(true);
            // The count follows a fixed label and a space.
            mTvSoldQty.setText("已售 " + productItem.soldQty);

        }
    }
}
