/*
 * Shows pushed messages in three layouts: price-drop rows, coupon rows, and a blank default layout
 * for other messages. Rows come in through setData or addData, which run parseJson to turn each
 * row's JSON content into a PushListContent. getItemViewType picks the layout from the message
 * code and, for coupons, from the coupon type. getView inflates that layout the first time and
 * initHolderView fills it on every bind. Rows whose id is above mBrowerId get a new-message
 * marker, and times, prices and coupon validity are formatted from the parsed model.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.PushListContent;
import com.elvator.velmerio.json.PushListVo;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PushListAdapter extends BaseAdapter {
    /**
     * Type values must stay 0, 1 and 2, because ListView needs each view type to be below
     * getViewTypeCount, which returns 3.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_PRICE_DOWN = 1;
    public static final int TYPE_COUPON = 2;

    /**
     * Coupon type codes from the parsed model; only these three put a coupon message in the coupon
     * layout.
     */
    public static final int COUPON_TYPE_XIANJIN = 1;//现金
    public static final int COUPON_TYPE_ZHEKOU = 2;//折扣
    public static final int COUPON_TYPE_MANJIAN = 3;//满减

    private Context mContext;
    private int mWidth;
    /**
     * df writes one decimal place and priceDf two; formatPrice chooses between them or a plain
     * integer.
     */
    private DecimalFormat df = new DecimalFormat("0.0");
    private DecimalFormat priceDf = new DecimalFormat("0.00");
    /**
     * These formats use the device's default locale and time zone, like the day test in
     * getCostDownTime.
     */
    private SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Boundary id for the new-message marker: with 100 set, row 101 shows the marker and row 100
     * hides it. It is read only during a bind, so a change appears after the next rebind.
     */
    private long mBrowerId;
    /**
     * Null until setData is called, and getCount reports 0 while it is null.
     */
    private ArrayList<PushListVo.Row> mData;

    public PushListAdapter(Context context) {
        mContext = context;
        mWidth = SysUtils.getDisplayW(mContext);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<PushListVo.Row> data) {
        // Parses in place, then keeps the caller's list itself as the adapter's data rather than a
        // copy.
        parseJson(data);
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PushListVo.Row> data) {
        // Does nothing until setData has given the adapter a list, so rows passed in before that
        // are neither parsed nor kept.
        if (mData != null) {
            parseJson(data);
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public ArrayList<PushListVo.Row> getData() {
        return mData;
    }

    public long getBrowerId() {
        return mBrowerId;
    }

    public void setBrowerId(long mBrowerId) {
        this.mBrowerId = mBrowerId;
    }

    /**
     * Strips every backslash, then drops rows whose content parses to null or fails to parse. It edits the passed
     * list in place, and i-- keeps the shifted element from being skipped.
     */
    private void parseJson(ArrayList<PushListVo.Row> data) {
        for (int i = 0; i < data.size(); i++) {
            PushListVo.Row row = data.get(i);
            String json = row.getContent().replace("\\", "");
            PushListContent model;
            try {
                model = JSON.parseObject(json, PushListContent.class);
            } catch (JSONException e) {
                model = null;
            }


            if (model != null) {
                row.setModel(model);
            } else {
                data.remove(i);
                i--;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_DEFAULT;

        // Reads item.getModel(), which parseJson has set on every row added through setData or
        // addData.
        PushListVo.Row item = mData.get(position);
        int messageCode = item.getMessageCode();
        switch (messageCode) {
            case PushManager.PUSH_TYPE_PRICE_DOWN://降价提醒
                type = TYPE_PRICE_DOWN;
                break;
            case PushManager.PUSH_TYPE_COUPON://试衣券
                // A coupon message whose coupon type is outside 1 to 3 keeps TYPE_DEFAULT and gets
                // the blank layout; coupon type 2, for example, gives TYPE_COUPON.
                switch (item.getModel().getCouponType()) {
                    case COUPON_TYPE_XIANJIN://现金
                    case COUPON_TYPE_ZHEKOU://折扣
                    case COUPON_TYPE_MANJIAN://满减
                        type = TYPE_COUPON;
                        break;
                }
                break;
            default:
                type = TYPE_DEFAULT;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is picked only when inflating. ListView passes a recycled view only to
            // rows of the same view type, so the stored ViewHolder matches its layout. The default
            // layout's holder keeps every field null.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_PRICE_DOWN:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_push_down_price, null);
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_push_down_price_time);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_push_down_price_title);
                    viewHolder.realPriceView = (TextView) convertView.findViewById(R.id.item_push_down_price_real_price);
                    viewHolder.photoPriceView = (TextView) convertView.findViewById(R.id.item_push_down_price_photo_price);
                    viewHolder.storeView = (TextView) convertView.findViewById(R.id.item_push_down_price_store);
                    viewHolder.newView = (ImageView) convertView.findViewById(R.id.item_push_down_price_new);
                    viewHolder.photoView = (ImageView) convertView.findViewById(R.id.item_push_down_price_img);
                    viewHolder.detailView = convertView.findViewById(R.id.item_push_down_price_detail);
                    break;
                case TYPE_COUPON:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_push_coupon, null);
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_push_coupon_time);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_push_coupon_title);
                    viewHolder.photoDateView = (TextView) convertView.findViewById(R.id.item_push_coupon_photo_date);
                    viewHolder.validityDateView = (TextView) convertView.findViewById(R.id.item_push_coupon_validity_date);
                    viewHolder.storeView = (TextView) convertView.findViewById(R.id.item_push_coupon_store);
                    viewHolder.newView = (ImageView) convertView.findViewById(R.id.item_push_coupon_new);
                    viewHolder.unvalidityView = (ImageView) convertView.findViewById(R.id.item_push_coupon_unvalidity);
                    viewHolder.photoView = (ImageView) convertView.findViewById(R.id.item_push_coupon_img);
                    viewHolder.detailView = convertView.findViewById(R.id.item_push_coupon_detail);
                    viewHolder.couponContentView = convertView.findViewById(R.id.item_push_coupon_content);
                    break;
                default:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_push_default, null);
                    break;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Filling runs on every bind, new or recycled, so a reused view shows the row at this
        // position.
        initHolderView(viewHolder, position);

        return convertView;
    }

    /**
     * One holder class serves both filled layouts; fields a layout lacks stay null, such as
     * photoDateView in a price-drop row.
     */
    class ViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView photoDateView;
        public TextView validityDateView;
        public TextView realPriceView;
        public TextView photoPriceView;
        public TextView storeView;
        public ImageView newView;
        public ImageView unvalidityView;
        public ImageView photoView;
        public View detailView;
        public View couponContentView;
    }

    private void initHolderView(ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // Returning here keeps the all-null holder of the default layout from being read.
        if (type == TYPE_DEFAULT) {//不处理
            return;
        }

        final PushListVo.Row data = mData.get(position);
        final PushListContent model = data.getModel();

        if (data.getId() > mBrowerId) {
            viewHolder.newView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newView.setVisibility(View.GONE);
        }

        viewHolder.timeView.setText(getCostDownTime(data.getCreateTime()));
        // Store and counter names are joined with a hyphen; string concatenation prints a null
        // name as "null".
        viewHolder.storeView.setText(model.getStoreName() + "-" + model.getCounterName());

        String url = ImageUrlUtils.getImageUrl(model.getImageUrl());
        if (!EmptyUtils.isBlank(url)) {
            // The thumbnail is decoded at a fifth of the display width per side, so 1080 gives 216
            // by 216.
            Picasso.with(mContext).load(url).resize(mWidth / 5, mWidth / 5).placeholder(R.drawable.missing_img_square)
                    .error(R.drawable.missing_img_square).into(viewHolder.photoView);
        } else {
            // Cancelling first stops an earlier load for this recycled view from replacing the
            // placeholder.
            Picasso.with(mContext).cancelRequest(viewHolder.photoView);
            viewHolder.photoView.setImageResource(R.drawable.missing_img_square);
            Log.e("", "url:" + url + "  imageUrl:" + model.getImageUrl());
        }

        switch (type) {
            case TYPE_PRICE_DOWN:
                // The title pairs the fitting date with the drop from the fitting price to the
                // current price. Below it, the current price shows plain and the fitting price is
                // struck through.
                viewHolder.titleView.setText(getTitle(getPhotoTime(model.getFittingCreateTime()), getCutPrice(model.getPrice(), model.getFittingPrice())));
                // Prices are turned into text with Double.toString and parsed back with
                // Double.parseDouble in formatPrice.
                viewHolder.realPriceView.setText(getRealPrice(Double.toString(model.getPrice())));
                viewHolder.photoPriceView.setText(getPhotoPrice(Double.toString(model.getFittingPrice())));
                break;
            case TYPE_COUPON:
                viewHolder.titleView.setText(model.getCouponInfoByRule());
                // The fitting time, in epoch milliseconds, is shown as a dotted date followed by
                // the fitting label.
                viewHolder.photoDateView.setText(dateFormat.format(new Date(model.getFittingCreateTime())) + "试衣");
                viewHolder.validityDateView.setText(model.getCouponValidityDate());
                // The listener is reset on each bind so a click opens the detail page for this
                // row's model, not for the view's earlier row.
                viewHolder.detailView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = UrlUtils.getProductDetail(model.getId(), model.getMallActivityProductId(), true);
                        IntentUtils.startActByUrlFromNative(mContext, url);
                    }
                });

                // The expired mark stays hidden up to and including the coupon's end time in
                // milliseconds, and shows once the current time passes it.
                if (System.currentTimeMillis() <= model.getCouponEndTime()) {
                    viewHolder.unvalidityView.setVisibility(View.GONE);
                } else {
                    viewHolder.unvalidityView.setVisibility(View.VISIBLE);
                }

                // getItemViewType gives TYPE_COUPON only for these three coupon types, so one
                // branch here runs for every coupon row.
                switch (model.getCouponType()) {
                    case COUPON_TYPE_XIANJIN:
                        viewHolder.couponContentView.setBackgroundResource(R.drawable.coupon_xianjin);
                        break;
                    case COUPON_TYPE_ZHEKOU:
                        viewHolder.couponContentView.setBackgroundResource(R.drawable.coupon_zhekou);
                        break;
                    case COUPON_TYPE_MANJIAN:
                        viewHolder.couponContentView.setBackgroundResource(R.drawable.coupon_manjian);
                        break;
                }
                break;
        }
    }

    private String getPhotoTime(long time) {
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    private String getCostDownTime(long time) {
        Date date = new Date(time);
        // Both instants become whole days since the epoch (86,400,000 ms per day). The same day
        // number shows only the time, otherwise date and time. The local time zone offset is
        // added first, so days split at local midnight.
        long now = System.currentTimeMillis();
        int taimit = (int) ((date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (1000 * 60 * 60 * 24));
        return taimit == (int) ((now + TimeZone.getDefault().getOffset(now)) / (1000 * 60 * 60 * 24)) ? timeFormat.format(date) : dateAndTimeFormat.format(date);
    }

    /**
     * Builds the price-drop title from the date text, a fixed phrase, the cut amount and a
     * currency character. The colour span starts where the phrase ends, so it covers only the
     * amount and that character.
     */
    private SpannableStringBuilder getTitle(String data, int price) {
        SpannableStringBuilder titleString = new SpannableStringBuilder(data);
        titleString.append("试衣商品，已降");
        int start = titleString.length();
        titleString.append("" + price);
        titleString.append("元");
        ForegroundColorSpan f = new ForegroundColorSpan(0xFFE82D30);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour, and text
        // appended after its end does not.
        titleString.setSpan(f, start, titleString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return titleString;
    }

    private SpannableStringBuilder getRealPrice(String price) {
        SpannableStringBuilder priceString = new SpannableStringBuilder(mContext.getText(R.string.rmb));
        priceString.append(formatPrice(price));
        return priceString;
    }

    /**
     * The strikethrough covers the whole string, including the currency text from R.string.rmb.
     */
    private SpannableStringBuilder getPhotoPrice(String price) {
        SpannableStringBuilder priceString = new SpannableStringBuilder(mContext.getText(R.string.rmb));
        priceString.append(formatPrice(price));
        priceString.setSpan(new StrikethroughSpan(), 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceString;
    }

    //获取降价金额
    private int getCutPrice(double realP, double photoP) {
        // The cast truncates toward zero: a fitting price of 99.9 and a price of 80.5 give 19.4,
        // shown as 19. A price above the fitting price gives a negative number.
        int cut = (int) (photoP - realP);
        return cut;
    }

    private String formatPrice(String price) {
        double doublePrice = Double.parseDouble(price);
        // Cents are found by rounding: 12.0 → 1200 → "12", 12.5 → 1250 → "12.5", 12.35 →
        // "12.35".
        int intPrice = (int) Math.round(doublePrice * 100);

        // Middle branch example: 12.3 gives 1230, which is not a multiple of 100 but is a multiple
        // of 10, so df prints 12.3.
        if (intPrice % 100 == 0)
            return intPrice / 100 + "";//整元价格直接取整数
        else if (intPrice % 10 == 0)
            return df.format(doublePrice);//只有角的价格保留1位小数
        else
            return priceDf.format(doublePrice);//有分的价格保留2位小数
    }
}
