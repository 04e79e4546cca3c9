/*
 * Lists price-drop notices from push messages, each row showing the store name, time, a product
 * image, a message with the price cut in red, and a link to the product page. New rows pass
 * through parseJson, which decodes each row's JSON content into a PushListContent model and drops
 * rows that fail, before they replace or extend the held list. getView recycles row views with a
 * ViewHolder, and fillViewHolder binds every field from the row and its model, so the model must
 * already be set.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.PushListContent;
import com.elvator.velmerio.json.PushListVo;
import com.elvator.velmerio.json.PushListVo.Row;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CutdownNoticeAdapter extends BaseAdapter{
	/**
	 * Marker placed around the price cut in the body text; fillViewHolder turns it into HTML font
	 * tags.
	 */
	private static final String HIGHLIGHT = "<highlight>";

	private Context mContext;
	private List<PushListVo.Row> mData;
	
	public CutdownNoticeAdapter(Context context,List<PushListVo.Row> data){
		mContext = context;
		mData =  data;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes show up in the adapter.
	 */
	public List<PushListVo.Row> getData(){
		return mData;
	}
	
	public void setData(ArrayList<Row> data) {
		parseJson(data);
	    mData.clear();
	    mData.addAll(data);
	    notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Row> data) {
		parseJson(data);
		mData.addAll(data);
	    notifyDataSetChanged();
	}

	@Override
	public Row getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(null==convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cutdown_notice, parent, false);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
			viewHolder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.product_image);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.details = (TextView)convertView.findViewById(R.id.view_details);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		fillViewHolder(viewHolder,getItem(position));
		return convertView;
	}
	
	private void fillViewHolder(ViewHolder viewHolder,final Row row){
		viewHolder.createTime.setText(TimeUtil.getDetailTime(row.getCreateTime()));
		final PushListContent model = row.getModel();
		viewHolder.storeName.setText(model.getStoreName());
		String body = model.getBody();
		// When the model has no body, one is built from the counter name and the price cut, with
		// the cut wrapped in markers. For example, a fitting price of 199 and a price of 150 give
		// 49元 between the markers.
		if (body == null ) {
			StringBuilder sb = new StringBuilder();
			sb.append("您关注的[").append(model.getCounterName()).append("的商品]现已降价")
					.append(HIGHLIGHT)
					.append((int)(model.getFittingPrice() - model.getPrice()))
					.append("元")
					.append(HIGHLIGHT);
			body = sb.toString();
			
		}
		// Pairs of highlight markers become an opening and a closing red font tag.
		StringBuilder builder = new StringBuilder(body);
		int length  = HIGHLIGHT.length();
		// For example, 降价<highlight>49元<highlight> becomes 降价<font color='red'>49元</font>. The
		// loop ends once no opening marker remains.
		while(true) {
			int start = builder.indexOf(HIGHLIGHT);
			if ( start >= 0 ) {
				builder.replace(start, start + length, "<font color='red'>");
			} else {
				break;
			}
			start = builder.indexOf(HIGHLIGHT);
			builder.replace(start, start+length,"</font>");
		}
		// Html.fromHtml renders the font tags as colored spans.
		viewHolder.content.setText(Html.fromHtml(builder.toString()));
		
		String url = ImageUrlUtils.getImageUrl(model.getImageUrl());
		// When the resolved URL is blank, any pending Picasso load on this recycled ImageView is
		// cancelled first, so an older request cannot later overwrite the placeholder.
		if (!EmptyUtils.isBlank(url)) {
			Picasso.with(mContext).load(url)
					.placeholder(R.drawable.missing_img_square)
					.error(R.drawable.missing_img_square)
					.into(viewHolder.image);
		} else {
			Picasso.with(mContext).cancelRequest(viewHolder.image);
			viewHolder.image.setImageResource(R.drawable.missing_img_square);
			Log.e("", "url:" + url + "  imageUrl:" + model.getImageUrl());
		}
		
		// The listener is replaced on each bind, so a click opens the detail page of the row
		// currently shown, built from the model id and the row's objectId.
		viewHolder.details.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String url = UrlUtils.getProductDetail(model.getId(), row.getObjectId(), true);
				IntentUtils.startActByUrlFromNative(mContext, url);
			}			
		});
	}
	
	/**
	 * Backslashes are stripped and fastjson parses each row's content. Rows whose content is null
	 * or cannot be parsed are removed from the passed list, and i steps back to recheck the
	 * shifted slot.
	 */
	private void parseJson(ArrayList<Row> data){
		for(int i=0;i<data.size();i++){
			PushListVo.Row row = data.get(i);
			String content = row.getContent();
			PushListContent model = null;
			try{
				content = content.replace("\\", "");
				model = JSON.parseObject(content, PushListContent.class);
			}catch(RuntimeException e){
				model = null;
			}
	        if(model!=null){
				row.setModel(model);
	        }else{
	        	data.remove(i);
	        	i--;
	        }
	    }
	}

	final class ViewHolder{
		TextView  storeName;
		TextView  createTime;
		ImageView  image;
		TextView  content;//降价内容，
		TextView  details;//查看详情字样
	}
}
