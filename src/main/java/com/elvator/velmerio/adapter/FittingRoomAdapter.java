/*
 * Binds the fitting room list: one square product photo per row, with brand, SKU, date, prices,
 * tags and a buy button. A photo comes from a local file when FittingPhotosManager has a cached
 * copy for its remote URL, and otherwise from the network through Picasso. Every row view carries
 * its position as a tag, so the shared onClick and onLongClick handlers can map a tap back to its
 * row. A handled tap either opens the product page directly or posts a Message holding that
 * position to the Handler given at construction.
 */
package com.elvator.velmerio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.db.model.UploadFittingPhotoModel;
import com.elvator.velmerio.json.FittingRoomVo;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.SkuView;
import com.elvator.velmerio.widget.TagView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <h3>试衣间中每条数据的适配器。</h3>
 *
 */
public class FittingRoomAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Prefix that turns a cached file path into a URI Picasso can load.
	 */
	private final String mFileProtocol = "file:///";
    private ArrayList<FittingRoomVo.Data> mData;
    private LayoutInflater mLayoutInflater;
    /**
     * Side length of each square photo, taken once from SysUtils.getDisplayW at construction.
     */
    private int mWidth;
    private Activity mContext;
    /**
     * Receives share, buy and delete requests as Messages; it may be null, in which case
     * sendMessage drops them.
     */
    private Handler mHandler;

    /**
     *
     * @param context 上下文对象，本方法中用作：（1.）初始化LayoutInflater；（2.）获取屏幕宽度。
     * @param handler 用于处理View的点击、长按事件。
     * @param datas 数据内容。
     */
    public FittingRoomAdapter(Activity context, Handler handler, ArrayList<FittingRoomVo.Data> datas) {
        mContext = context;
        mHandler = handler;
        mData = datas;
        mLayoutInflater = LayoutInflater.from(mContext);
        mWidth = SysUtils.getDisplayW(mContext);
    }

    /**
     * Returns the held list itself, the same one passed to the constructor.
     */
    public List<FittingRoomVo.Data> getData() {
        return mData;
    }

    /**
     * 用于重新设置全部内容。
     *
     * @param datas 新内容。
     */
    public void setData(ArrayList<FittingRoomVo.Data> datas) {
        // Null or empty input leaves the current rows in place rather than clearing the list.
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 在现有内容后添加更多内容。
     *
     * @param datas 更多内容。
     */
    public void addData(ArrayList<FittingRoomVo.Data> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 这个视图将展示图片，且图片为正方形，所以视图的高和宽也应该一样。
     *
     * @param imageView
     */
    private void resizeImageView(ImageView imageView) {
        // Layout params are created when the view has none yet and are otherwise updated in place;
        // in both cases both sides become mWidth.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(mWidth, mWidth);
        } else {
            params.width = mWidth;
            params.height = mWidth;
        }
        imageView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Debug.trace("FITTING", getClass().getName());
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = mLayoutInflater.inflate(R.layout.item_fittingroom, viewGroup, false);

            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.share = (ImageView) view.findViewById(R.id.share);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            holder.sku = (SkuView) view.findViewById(R.id.sku);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.price_now = (TextView) view.findViewById(R.id.price_now);
            holder.price_orig = (TextView) view.findViewById(R.id.price_fitting);
            holder.tag = (TagView) view.findViewById(R.id.tag);
            holder.buy = (TextView) view.findViewById(R.id.buy);

            // Sized only on inflation; a recycled view keeps the square size it was given then.
            resizeImageView(holder.photo);

            view.setTag(holder);
            view.requestLayout();
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Tags are reset on every bind, not only on inflation, because a recycled view would
        // otherwise still point at its previous position.
        setViewTag(holder, i);

        int photoWidth = mWidth;
        int photoHeight = photoWidth;
        FittingRoomVo.Data data = mData.get(i);
        if (data != null) {
            String imgUrl = data.imageUrl;
            if (!EmptyUtils.isBlank(imgUrl)) {
                /**
                 * query local cache via remote url.
                 */
                UploadFittingPhotoModel model = FittingPhotosManager.findCache(imgUrl);
                // A cached entry with a local path wins, and that path is also stored on the row
                // as localPath.
                if ( model != null && !EmptyUtils.isBlank(model.getLocalPath()) ) {

                    /**
                     * use local photo first.
                     */
                    imgUrl = mFileProtocol + model.getLocalPath();

                    data.localPath = model.getLocalPath();

                    // The network policies keep Picasso from reading or writing its disk cache for
                    // this file load. Using resize with onlyScaleDown and centerInside fits the
                    // photo inside an mWidth square without enlarging smaller images. RGB_565 uses
                    // two bytes per pixel instead of four.
                    Picasso.with(mContext)
                            .load(imgUrl)
                            .placeholder(R.drawable.missing_img_square)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .resize(photoWidth, photoHeight)
                            .config(Bitmap.Config.RGB_565)
                            .onlyScaleDown()
                            .centerInside()
                            .into(holder.photo);
                } else {
                    /**
                     * when local has not photo, use network photo, and it may be cached.
                     */
                    imgUrl = ImageUrlUtils.getImageUrl(imgUrl);
                    // The remote path is first resolved to a full URL by ImageUrlUtils, and this
                    // load may be served from Picasso's caches.
                    Picasso.with(mContext)
                            .load(imgUrl)
                            .placeholder(R.drawable.missing_img_square)
                            .resize(photoWidth, photoHeight)
                            .centerInside()
                            .config(Bitmap.Config.RGB_565)
                            .onlyScaleDown()
                            .into(holder.photo);
                }
            } else {

                holder.photo.setImageResource(R.drawable.missing_img_square);

            }

            if (!EmptyUtils.isBlank(data.brandName)) {
                holder.desc.setText(data.brandName);
                Debug.trace("FITTING", "brand name:" +data.brandName);
            } else {
                Debug.trace("FITTING", "brand name:" +data.brandName);
                holder.desc.setText("");
            }

            holder.sku.setSku(data.skuAttributeStr);

            if (!EmptyUtils.isBlank(data.createTime)) {
                // createTime is text holding epoch milliseconds; it is parsed to a long and
                // formatted as yyyy-MM-dd in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str = sdf.format(Long.parseLong(data.createTime));

                holder.date.setText(str);
            } else {
                holder.date.setText("");
            }

            if (data.price == null) {
                holder.price_now.setText("");
            } else {
                // The price text starts with the rmb string resource, followed by the formatted
                // amount.
                SpannableStringBuilder sb = new SpannableStringBuilder(mContext.getText(R.string.rmb));
                sb.append(formatPrice(data.price));
                holder.price_now.setText(sb);
            }

            List<String> tagList = new ArrayList<String>();
            boolean down = false;
            if (data.price != null && data.originalPrice != null) {
                // BigDecimal.compareTo returns 1 only when originalPrice is larger, so equal
                // values with different scales, such as 199 and 199.00, do not count as a drop.
                // For example, 299 against 199 adds the 降价 tag.
                if (data.originalPrice.compareTo(data.price) == 1) {
                    tagList.add("降价");

                    down = true;
                }
            }

            // The struck-through original price is shown only after a drop and is otherwise hidden
            // with GONE, so it takes no space.
            if (down) {
                holder.price_orig.setVisibility(View.VISIBLE);
                if (data.originalPrice == null) {
                    holder.price_orig.setText("");
                } else {
                    SpannableStringBuilder sb = new SpannableStringBuilder(mContext.getText(R.string.rmb));
                    sb.append(formatPrice(data.originalPrice));
                    sb.setSpan(new StrikethroughSpan(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.price_orig.setText(sb);
                }
            } else {
                holder.price_orig.setVisibility(View.GONE);
            }

            // Tags build up in order: price drop, then activity when activityId is positive, then
            // coupon. TagView gets the whole list, which may be empty.
            if (data.activityId > 0) {
                tagList.add("活动");
            }

            if (data.isCoupon) {
                tagList.add("优惠券");
            }

            holder.tag.setTags(tagList);

            // Products in the offshelf or deleted state get a disabled button labelled as off the
            // shelf. Any other state, including null, keeps buying enabled.
            if ("offshelf".equals(data.mallActivityProductState) || "deleted".equals(data.mallActivityProductState)) {
                holder.buy.setEnabled(false);
                holder.buy.setText("已下架");
            } else {
                holder.buy.setEnabled(true);
                holder.buy.setText("立即购买");
            }

            setListeners(holder);
        }

        // Long-click listeners are set even when the row's data is null. The root view's tag is
        // the ViewHolder, which onLongClick uses to find the position.
        holder.photo.setOnLongClickListener(this);
        holder.share.setOnLongClickListener(this);
        holder.desc.setOnLongClickListener(this);
        view.setOnLongClickListener(this);

        return view;
    }

    /**
     * 给View添加点击事件监听器。
     *
     * @param holder
     */
    private void setListeners(ViewHolder holder) {
        holder.photo.setOnClickListener(this);
        holder.desc.setOnClickListener(this);
        holder.share.setOnClickListener(this);
        holder.buy.setOnClickListener(this);
    }

    /**
     * 给View添加标签，存储数据，用于获取数据；标签为Item的position。
     * @param holder
     * @param position
     */
    private void setViewTag(ViewHolder holder, int position) {
        // share also carries its row's photo view under R.id.fitting_photo, so the share handler
        // can take the bitmap currently displayed.
        holder.photo.setTag(position);
        holder.share.setTag(position);
        holder.share.setTag(R.id.fitting_photo, holder.photo);
        holder.desc.setTag(position);
        holder.sku.setTag(position);
        holder.date.setTag(position);
        holder.price_now.setTag(position);
        holder.price_orig.setTag(position);
        holder.tag.setTag(position);
        holder.buy.setTag(position);
    }

    private String formatPrice(BigDecimal bigDecimal) {
        String result;

        // Values that Utils.isInteger reports as whole drop their scale, e.g. 199.00 shows as 199;
        // all others keep BigDecimal's text, e.g. 199.50.
        if (Utils.isInteger(bigDecimal)) {
            result = String.valueOf(bigDecimal.intValue());
        } else {
            result = bigDecimal.toString();
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo:
            case R.id.desc:
                Utils.clickStatics("03", "TC", "pdetails");
                // The Integer position tag is unboxed to pick the row.
                toProductDetailPage((int) view.getTag());
                break;
            case R.id.share:
                Utils.clickStatics("03", "TC", "sshare");
                // The share message carries the position in arg1 and the displayed photo's bitmap
                // in obj.
                Message message = getMessage(FittingRoomAct.MESSAGE_SHARE, (int) view.getTag());
                ImageView imageView = (ImageView) view.getTag(R.id.fitting_photo);
                Bitmap bitmap = getBitMap(imageView);
                message.obj = bitmap;
                sendMessage(message);
                break;
            case R.id.buy:
                Utils.clickStatics("03", "TC", "buyit");
                sendMessage(getMessage(FittingRoomAct.MESSAGE_BUY, (int) view.getTag()));
                break;
            default:
                break;
        }
    }

    private Bitmap getBitMap(ImageView imageView){
        // Reads the bitmap straight from the drawable Picasso set on the view.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

        Bitmap bitmap = drawable.getBitmap();
        return bitmap;
    }

    private void toProductDetailPage(int position) {
        FittingRoomVo.Data data = (FittingRoomVo.Data) getItem(position);

        // Builds host plus /product/listing.html?id=..., adding storeId only when it is positive.
        // For example, id 12 with store 5 gives ?id=12&storeId=5&kuaiJie=true, and with store 0
        // gives ?id=12&kuaiJie=true.
        StringBuilder sb = getProductDetailUrl();
        sb.append("?").append("id=").append(data.fkMallActivityProductId);
        if (data.fkStoreId > 0) {
            sb.append("&storeId=").append(data.fkStoreId);
        }
        sb.append("&kuaiJie=").append("true");

        IntentUtils.startActByUrlFromNative(mContext, sb.toString());
    }

    /**
     * Unlike the detail page link, this one always appends storeId, even when it is zero or
     * negative.
     */
    public String generateDetailUrlForShare(FittingRoomVo.Data data) {
        StringBuilder sb = getProductDetailUrl();
        sb.append("?").append("id=").append(data.fkMallActivityProductId);
        sb.append("&storeId=").append(data.fkStoreId);
        sb.append("&kuaiJie=").append("true");

        String url = sb.toString();
        System.out.println("url==:"+url);
        return url;
    }

    private StringBuilder getProductDetailUrl(){
        String path = "/product/listing.html";
        StringBuilder sb = new StringBuilder(getHost());
        sb.append(path);
        return sb;
    }

    private String getHost(){
        String host = UrlUtils.getHost();
        host = host.trim();
        if ( !host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        if ( host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }

        return host;
    }

    @Override
    public boolean onLongClick(View view) {
        int position;
        switch (view.getId()) {
            case R.id.photo:
            case R.id.share:
            case R.id.desc:
            case R.id.buy:
                position = (int) view.getTag();
                break;
            default:
                // Any other id is the row root, whose tag is the ViewHolder, so the position is
                // read from the photo's tag instead.
                ViewHolder holder = (ViewHolder) view.getTag();
                position = (int) holder.photo.getTag();
                break;
        }

        Utils.clickStatics("03", "TC", "del");
        sendMessage(getMessage(FittingRoomAct.MESSAGE_DELETE_DATA, position));
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private Message getMessage(int what, int position) {
        Message message;

        // A position of -1 yields no message, and sendMessage ignores a null message.
        if (position == -1) {
            message = null;
        } else {
            // Message.obtain takes a Message from the shared pool instead of allocating a new one.
            message = Message.obtain();
            message.what = what;
            message.arg1 = position;
        }

        return message;
    }

    private void sendMessage(Message message) {
        if (mHandler != null && message != null) {
            mHandler.sendMessage(message);
        }
    }

    public static final class ViewHolder {
        public ImageView photo;
        public ImageView share;
        public TextView desc;
        public SkuView sku;
        public TextView date;
        public TextView price_now;
        public TextView price_orig;
        public TagView tag;
        public TextView buy;
    }
}
