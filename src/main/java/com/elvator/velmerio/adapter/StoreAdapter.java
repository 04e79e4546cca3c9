/*
 * Binds a list of stores to rows that show a background image, a name, an optional distance and up
 * to two advertisement thumbnails, and sends taps to in-app URLs. getView reads the first visible
 * index of the attached RecycleScrollListView to decide how each row is drawn. A row can be
 * enlarged (full height, scaled-up content, light shade) or reduced (two-thirds height, normal
 * scale, dark shade). Rows reuse inflated views through a ViewHolder kept in each view's tag.
 * Click targets are wrapped in a listener that ignores blank URLs.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.fragment.StoreFra;
import com.elvator.velmerio.json.StoreListVo;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.RecycleScrollListView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<StoreListVo.Data> mStoreList;
    /**
     * Alpha of the shade overlay for rows in the reduced state; ITEM_SHADE_LIGHT_ALPHA is used for
     * the enlarged row.
     */
    public static final float ITEM_SHADE_DARK_ALPHA = 0.65f;
    public static final float ITEM_SHADE_LIGHT_ALPHA = 0.15f;
    /**
     * Scale applied to the row content when a row is enlarged, and also the divisor that gives the
     * reduced row height.
     */
    public static final float ITEM_CONTENT_TEXT_SCALE = 1.5f;
    /**
     * Holds the display width, used as the resize target for the background and ad images.
     */
    private int mWidth;
    private RecycleScrollListView mScrollView;
    private int itemHeight;
    private int itemSmallHeight;



    public StoreAdapter(Context context, int width, RecycleScrollListView scrollView) {
        mContext = context;
        // The width argument is not used; mWidth comes from SysUtils.getDisplayW.
        mWidth = SysUtils.getDisplayW(context);
        mScrollView = scrollView;
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.store_list_item_height);
        // The result is truncated to int: an item height of 300 px gives 300 / 1.5 = 200 px.
        itemSmallHeight = (int)(itemHeight / ITEM_CONTENT_TEXT_SCALE);
    }

    /**
     * Replaces the list reference and redraws; a null list shows no rows.
     */
    public void setData(ArrayList<StoreListVo.Data> storeList) {
        mStoreList = storeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStoreList == null ? 0 : mStoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built even when convertView is reused, and in that case it is replaced
        // by the one getViewHolder stored in the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_store_item, null);
            getViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initItem(mStoreList.get(position), holder);

        // The row height chosen below is written to the parent's layout params, not to the row's
        // own.
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // Rows at or above the first visible index are drawn enlarged. For example, with first
        // visible index 2, positions 0 to 2 get itemHeight, scale 1.5 and the light shade, and
        // position 3 onward gets the small height, scale 1 and the dark shade. Each branch sets
        // scale and alpha explicitly, so a recycled view does not keep the previous row's state.
        if (mScrollView.getFirstVisibleIndex() >= position) {
            params.height = itemHeight;
            View changeView = convertView.findViewById(R.id.home_store_item_content);
            changeView.setScaleX(ITEM_CONTENT_TEXT_SCALE);
            changeView.setScaleY(ITEM_CONTENT_TEXT_SCALE);
            convertView.findViewById(R.id.home_store_item_img_shade).setAlpha(ITEM_SHADE_LIGHT_ALPHA);
        } else {
            params.height = itemSmallHeight;
            View changeView = convertView.findViewById(R.id.home_store_item_content);
            changeView.setScaleX(1f);
            changeView.setScaleY(1f);
            convertView.findViewById(R.id.home_store_item_img_shade).setAlpha(ITEM_SHADE_DARK_ALPHA);
        }
        parent.setLayoutParams(params);

        // The row view itself always gets full width and the full item height, whichever state was
        // chosen above.
        ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        convertView.setLayoutParams(itemParams);
        return convertView;
    }

    /**
     * Caches the child views once per inflated row and stores the holder in the view's tag, which
     * the reuse branch of getView reads back.
     */
    private void getViewHolder(View view, ViewHolder holder) {
        holder.name = (TextView) view.findViewById(R.id.home_store_item_name);
        holder.distanceLayout = view.findViewById(R.id.home_store_item_distance_layout);
        holder.distance = (TextView) view.findViewById(R.id.home_store_item_distance);
        holder.bg = (ImageView) view.findViewById(R.id.home_store_item_img);
        holder.ads = view.findViewById(R.id.home_store_item_ads);
        holder.ad1 = (ImageView) view.findViewById(R.id.home_store_item_ad1);
        holder.ad2 = (ImageView) view.findViewById(R.id.home_store_item_ad2);
        view.setTag(holder);
    }

    private void initItem(StoreListVo.Data data, ViewHolder holder) {

        holder.name.setText(data.getName());
        // A distance of -1 hides the distance block; any other value is shown with a unit suffix
        // appended.
        if (data.getDistance() == -1) {
            holder.distanceLayout.setVisibility(View.GONE);
        } else {
            holder.distanceLayout.setVisibility(View.VISIBLE);
            holder.distance.setText(data.getDistance() + "公里");
        }

        String url = ImageUrlUtils.getImageUrl(data.getImageUrl());
        // A blank URL is logged, and the background shows the default image.
        if (EmptyUtils.isBlank(url)) {
            Log.e("store list", data.getName() + " image url is empty: " + url + "  url in json " + data.getImageUrl());
            // Cancelling any pending Picasso load on this recycled view stops an earlier store's
            // image from replacing the default afterwards.
            Picasso.with(mContext).cancelRequest(holder.bg);
            holder.bg.setImageResource(R.drawable.store_bg_default);
        } else {
            // Bypasses the memory cache for both reading and writing. The image is decoded in
            // RGB_565, two bytes per pixel instead of four, and shrunk, never enlarged, to the
            // display width by the item height.
            Picasso.with(mContext)
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .error(R.drawable.store_bg_default)
                    .resize(mWidth, (int) mContext.getResources().getDimensionPixelSize(R.dimen.store_list_item_height))
                    .config(Bitmap.Config.RGB_565)
                    .onlyScaleDown()
                    .placeholder(R.drawable.store_bg_default)
                    .into(holder.bg);
        }

        // Any type other than the two handled leaves clickUrl null, so tapping the background does
        // nothing.
        String clickUrl = null;
        // 1: mall, 2: supermarket
        switch (data.getType()) {
            case StoreFra.TYPE_MALL:
                clickUrl = UrlUtils.getMallIndex(data.getStoreId());
                break;
            case StoreFra.TYPE_MARCKET:
                clickUrl = UrlUtils.getSupermarketIndex(data.getStoreId());
                break;
        }
        holder.bg.setOnClickListener(new MyClickListener(clickUrl));

        // Ads are shown only when there are two or more entries; exactly the first two are used,
        // and any further ones are ignored.
        if (data.getAdvList() == null || data.getAdvList().size() <= 1) {
            holder.ads.setVisibility(View.GONE);
        } else {
            holder.ads.setVisibility(View.VISIBLE);
            StoreListVo.Data.Adv ad1Data = data.getAdvList().get(0);
            Picasso.with(mContext)
                    .load(ImageUrlUtils.getImageUrl(ad1Data.getImageUrl()))
                    .resize(mWidth / 2, mWidth / 2)
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.ad1);
            holder.ad1.setOnClickListener(new MyClickListener(ad1Data.getClickUrl()));

            StoreListVo.Data.Adv ad2Data = data.getAdvList().get(1);
            Picasso.with(mContext)
                    .load(ImageUrlUtils.getImageUrl(ad2Data.getImageUrl()))
                    .resize(mWidth / 2, mWidth / 2)
                    .centerInside()
                    .onlyScaleDown()
                    .into(holder.ad2);
            holder.ad2.setOnClickListener(new MyClickListener(ad2Data.getClickUrl()));
        }
    }

    /**
     * Holds the target URL for one view; onClick opens it through IntentUtils only when the URL is
     * not blank.
     */
    class MyClickListener implements View.OnClickListener {
        private String url;

        public MyClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!EmptyUtils.isBlank(url)) {
                IntentUtils.startActByUrlFromNative(mContext, url);
            }
        }
    }

    class ViewHolder {
        TextView name;
        View distanceLayout;
        TextView distance;
        ImageView bg;
        View ads;
        ImageView ad1;
        ImageView ad2;
    }
}
