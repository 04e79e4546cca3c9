/*
 * Shows ad images in a grid of square cells, each one third of the given screen width, and only as
 * many ads as fill complete rows of three. Each getView inflates a fresh cell and sizes its image.
 * It then loads the ad's image URL with Picasso, or shows the missing-image drawable when the ad
 * or its URL is absent.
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

import java.util.ArrayList;
import java.util.List;

public class NineAdGridadapter extends BaseAdapter {

    private Context context;
    private List<NewAdListVo.Data.AdModel> data = new ArrayList<NewAdListVo.Data.AdModel>();
    private int mWidth = 0;

    public NineAdGridadapter(Context context, List<NewAdListVo.Data.AdModel> data,int screenWidth) {
        this.context = context;
        this.data = data;
        mWidth = screenWidth;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (data == null) {
            count = 0;
        } else {
            int countSize = data.size();
            // Integer division trims the count to whole rows of three: 8 ads give 8 / 3 * 3 = 6
            // and 2 ads give 0, so ads after the last full row are not shown.
            count = countSize / 3 * 3;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<NewAdListVo.Data.AdModel> getData() {
        return data;
    }

    /**
     * Keeps the passed list itself rather than a copy, then asks the grid to rebind.
     */
    public void setData(ArrayList<NewAdListVo.Data.AdModel> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 实例化界面组件
        View Layout = LayoutInflater.from(context).inflate(R.layout.item_nine_ad_grid, null);
        ImageView imgView = (ImageView) Layout.findViewById(R.id.item_store_list_img);
        // The image is made square at a third of mWidth, so 1080 gives 360 by 360, and the same
        // size goes to resize so Picasso decodes no larger; onlyScaleDown leaves smaller images at
        // their own size.
        ViewGroup.LayoutParams param = imgView.getLayoutParams();
        param.width = mWidth / 3;
        param.height = param.width;
        imgView.setLayoutParams(param);

        // getCount stays at or below the list size, so position falls inside the list the grid
        // counted.
        final NewAdListVo.Data.AdModel model = data.get(position);
        if (model != null && !TextUtils.isEmpty(model.getImageUrl())) {
            imgView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(ImageUrlUtils.getImageUrl(model.getImageUrl())).placeholder(R.drawable.missing_img_square)
                     .resize(param.width, param.height).onlyScaleDown()
                    .error(R.drawable.missing_img_square).into(imgView);


        } else {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(R.drawable.missing_img_square);
        }

        return Layout;
    }


}
