/*
 * Shows advertisement images in an adapter-backed view, one image per row. Each image is sized to
 * a width the caller gives, with a fixed aspect ratio, and is loaded through Picasso with a
 * fallback drawable.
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

public class SingleAdAdapter extends BaseAdapter{
	private List<NewAdListVo.Data.AdModel> data = new ArrayList<NewAdListVo.Data.AdModel>();
	private Context context;
	private int mWidth = 0;

	public SingleAdAdapter(Context context,List<NewAdListVo.Data.AdModel> data,int mWidth) {
		this.context = context;
		this.data = data;
		this.mWidth=mWidth;
		
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ad model; callers that need the model read
		// it from getData.
		return position;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<NewAdListVo.Data.AdModel> getData() {
		return data;
	}

	public void setData(ArrayList<NewAdListVo.Data.AdModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call; convertView is not reused.
		View Layout = LayoutInflater.from(context).inflate(
				R.layout.item_nine_ad_grid, null);
		ImageView imgView = (ImageView) Layout
				.findViewById(R.id.item_store_list_img);
		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		params.width = mWidth;
		// The height keeps a 375:135 ratio in integer arithmetic, multiplying before dividing; a
		// width of 750 gives 750*135/375 = 270.
		params.height = mWidth*135/375;
		
		imgView.setLayoutParams(params);
		final NewAdListVo.Data.AdModel mResource = data.get(position);
		// A null model or an empty image URL shows the fallback drawable directly and starts no
		// load. onlyScaleDown keeps smaller source images from being enlarged to the target size.
		if (mResource != null && !TextUtils.isEmpty(mResource.getImageUrl())) {
			imgView.setVisibility(View.VISIBLE);
			Picasso
					.with(context)
					.load(ImageUrlUtils.getImageUrl(mResource.getImageUrl()))
					.placeholder(R.drawable.missing_img_hor)
					.error(R.drawable.missing_img_hor)
					.resize(params.width,params.height)
					.onlyScaleDown()
					.into(imgView);
		} else {
			imgView.setVisibility(View.VISIBLE);
			imgView.setImageResource(R.drawable.missing_img_hor);
		}
		return Layout;
	}


}
