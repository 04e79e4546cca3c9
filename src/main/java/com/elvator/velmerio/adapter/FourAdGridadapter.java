/*
 * Fills a two-column ad grid from a list of ad models. Each cell is sized from the screen width
 * given at construction and gets its image through Picasso, or a fallback drawable when the model
 * or its image URL is missing.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.json.NewAdListVo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of at most four ads in two columns, whole rows only. Each cell is half the width, with the
 * 300:640 height of the double ad block.
 */
public class FourAdGridadapter extends BaseAdapter {

    private Context context;
    private List<NewAdListVo.Data.AdModel> data;
    private int mWidth;

    public FourAdGridadapter(Context context, List<NewAdListVo.Data.AdModel> data, int screenWidth) {
        this.context = context;
        this.data = data;
        mWidth = screenWidth;
    }

    @Override
    public int getCount() {
        // Rounds down to an even count, then caps at four. For example, 5 ads show 4, 3 show 2,
        // and 1 shows none.
        return data == null ? 0 : Math.min(data.size() / 2 * 2, 4);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is. Each bind still resets its size and image, so nothing
        // carries over from the previous ad.
        View layout = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_nine_ad_grid, null);
        ImageView imgView = (ImageView) layout.findViewById(R.id.item_store_list_img);
        ViewGroup.LayoutParams param = imgView.getLayoutParams();
        param.width = mWidth / 2;
        // Width is half the screen but height uses the full width at 300:640. A 1080 px screen
        // gives 540 × 506 px cells, since 1080*300/640 truncates to 506.
        param.height = mWidth * 300 / 640;
        imgView.setLayoutParams(param);

        NewAdListVo.Data.AdModel model = data.get(position);
        if (model != null && !TextUtils.isEmpty(model.getImageUrl())) {
            // With onlyScaleDown, images smaller than the cell are not enlarged to fit it.
            Picasso.with(context).load(ImageUrlUtils.getImageUrl(model.getImageUrl()))
                    .placeholder(R.drawable.missing_ad_img_hor).error(R.drawable.missing_ad_img_hor)
                    .resize(param.width, param.height).onlyScaleDown().into(imgView);
        } else {
            // Overwrites whatever image a recycled cell was showing.
            imgView.setImageResource(R.drawable.missing_ad_img_hor);
        }
        return layout;
    }
}
