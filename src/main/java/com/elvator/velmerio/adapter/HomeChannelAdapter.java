/*
 * Binds home-tab channel models to grid cells showing an icon and a name, trimming the list to
 * whole rows of four. Each icon is a square an eighth of the screen wide, loaded by Picasso from
 * the model's image URL or replaced by a square fallback drawable.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.json.NewAdListVo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Channel entries of the home tab, four to a row (whole rows only): an icon with its name below.
 */
public class HomeChannelAdapter extends BaseAdapter {

    private Context context;
    private List<NewAdListVo.Data.AdModel> data;
    private int mIconSize;

    public HomeChannelAdapter(Context context, List<NewAdListVo.Data.AdModel> data, int screenWidth) {
        this.context = context;
        this.data = data;
        // Half of a quarter-width column, e.g. a 1080 px screen gives 1080/4/2 = 135 px icons.
        mIconSize = screenWidth / 4 / 2;
    }

    @Override
    public int getCount() {
        // Integer division drops a partial last row: 7 channels show 4, and 3 show none.
        return data == null ? 0 : data.size() / 4 * 4;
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
        View layout = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_home_channel, parent, false);
        ImageView icon = (ImageView) layout.findViewById(R.id.item_home_channel_icon);
        TextView name = (TextView) layout.findViewById(R.id.item_home_channel_name);
        // The size is set on every bind, including recycled cells, so all icons match mIconSize.
        ViewGroup.LayoutParams param = icon.getLayoutParams();
        param.width = mIconSize;
        param.height = mIconSize;
        icon.setLayoutParams(param);

        NewAdListVo.Data.AdModel model = data.get(position);
        // A null model gets an empty name and the fallback icon instead of failing.
        name.setText(model == null ? "" : model.getName());
        if (model != null && !TextUtils.isEmpty(model.getImageUrl())) {
            Picasso.with(context).load(ImageUrlUtils.getImageUrl(model.getImageUrl()))
                    .placeholder(R.drawable.missing_img_square).error(R.drawable.missing_img_square)
                    .resize(mIconSize, mIconSize).onlyScaleDown().into(icon);
        } else {
            // Overwrites any icon left in a recycled cell.
            icon.setImageResource(R.drawable.missing_img_square);
        }
        return layout;
    }
}
