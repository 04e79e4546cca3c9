/*
 * Shows up to four recommended products in two table rows, each cell a view made by
 * GridViewAdapter that opens the product's listing page when tapped. newInstance sets the product
 * list and block rank directly on the fields. onCreateView sizes two equal columns from the screen
 * width and places the cells according to how many products there are. Each tap logs an analytics
 * event tagged with the block rank and the item's 1-based position, then navigates.
 */
package com.elvator.velmerio.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.json.ProductVo;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 海淘推荐的Fragment
 */
public final class RecommendFragment extends Fragment {
    
    private List<ProductVo.Data> mDatas;
    /**
     * Goes into the analytics tag as "ylike0" + mBlock, so block 2 gives "ylike02".
     */
    private int mBlock; // 区块rank
    
    public static RecommendFragment newInstance(List<ProductVo.Data> datas, int block) {
        RecommendFragment f = new RecommendFragment();
        f.mDatas = datas;
        f.mBlock = block;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_overseas_recommend, container, false);
        // The adapter is used only to build cell views; it is never attached to a list widget.
        GridViewAdapter adapter = new GridViewAdapter(getActivity(), mDatas);
        TableRow row1 = (TableRow) root.findViewById(R.id.row1);
        TableRow row2 = (TableRow) root.findViewById(R.id.row2);
        int w = SysUtils.getDisplayW(getActivity());
        int dimen = SizeUtil.dip2px(getActivity(), 5f);
        // Removes three 5dp gaps (left, middle and right), then halves: on a 1080 px screen where
        // 5dp is 15 px, (1080 - 45) / 2 = 517 px per cell.
        int cw = (w - dimen * 3) / 2; // TableRow的boder为5dp
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(cw, TableRow.LayoutParams.MATCH_PARENT);
        // Left-column cells get only a bottom gap; params2 adds a left margin that forms the gap
        // between columns.
        params1.bottomMargin = dimen;
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(cw, TableRow.LayoutParams.MATCH_PARENT);
        params2.leftMargin = dimen;
        params2.bottomMargin = dimen;
        // A null list counts as zero items, so no cells are built and the table stays empty.
        int size = mDatas == null ? 0 : mDatas.size();
        View[] views = new View[size];
        for (int i = 0; i < size; i++) {
            views[i] = adapter.getView(i, null, null);
            ProductVo.Data data = mDatas.get(i);
            views[i].setOnClickListener(new OnItemClickListener(data, i));
        }
        
        // Only counts from 1 to 4 place cells; zero or more than four match no case, so no view is
        // added.
        switch (size) {
        case 4:
            row1.addView(views[0], params1);
            row1.addView(views[1], params2);
            row2.addView(views[2], params1);
            row2.addView(views[3], params2);
            break;
        case 3:
            row1.addView(views[0], params1);
            row1.addView(views[1], params2);
            row2.addView(views[2], params1);
            break;
        case 2:
            row1.addView(views[0], params1);
            row1.addView(views[1], params2);
            break;
        case 1:
            row1.addView(views[0], params1);
            break;
        }
        return root;
    }
    
    class OnItemClickListener implements View.OnClickListener {

        ProductVo.Data data;
        int position;
        public OnItemClickListener(ProductVo.Data data, int position) {
            this.data = data;
            this.position = position;
        }
        
        
        @Override
        public void onClick(View v) {
            // The position is shown 1-based with a leading zero, so index 0 is logged as "01".
            Utils.clickStaticsFor(WebAct.class, "05", "MI", "ylike0"+mBlock, "0"+(position + 1));
            // The listing URL carries both the product id and its store id as query parameters.
            String url = UrlUtils.getHost() + "/product/listing.html?id=" + data.id + "&storeId="
                        + data.storeId;
            IntentUtils.startActByUrlFromNative(getActivity(), url);
        }
    }
    
    class GridViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<ProductVo.Data> mDatas;
        
        public GridViewAdapter(Context c, List<ProductVo.Data> datas) {
            mContext = c;
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ProductVo.Data getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overseas_recommend, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.currentPrice = (TextView) convertView.findViewById(R.id.current_price);
                holder.originalPrice = (TextView) convertView.findViewById(R.id.original_price);
                // The strike-through is set once when the view is inflated and is kept when a
                // holder is reused.
                holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProductVo.Data data = getItem(position);
            // Picasso is called only when an image URL is present; otherwise the image view is not
            // loaded.
            if (!TextUtils.isEmpty(data.imageUrl)) {
                Picasso.with(mContext).load(ImageUrlUtils.getImageUrl(data.imageUrl)).placeholder(R.drawable.pic_placeholder).into(holder.imageView);
            }
            holder.name.setText(data.productName);
            // A price with no fractional part drops the decimals: 12.0 shows "￥12" while 12.5
            // shows "￥12.5".
            double d = data.price - (int) data.price;
            if (d < 0.000001) {
                holder.currentPrice.setText("￥" + (int) data.price);
            } else {
                holder.currentPrice.setText("￥" + data.price);
            }
            d = data.originalPrice - (int) data.originalPrice;
            if (d < 0.000001) {
                holder.originalPrice.setText("￥" + (int) data.originalPrice);
            } else {
                holder.originalPrice.setText("￥" + data.originalPrice);
            }
            return convertView;
        }

        /**
         * Caches the child views with setTag, so a reused cell does not repeat the findViewById
         * lookups.
         */
        final class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView currentPrice;
            TextView originalPrice;
        }
    }
}
