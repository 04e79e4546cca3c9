/*
 * Shows coupon push messages in a list, one row per PushListVo.Row. setData and addData first run
 * parseJson, which decodes each row's JSON content into a PushListContent model and drops rows
 * that fail. They then replace or extend the held list and refresh the view. getView reuses row
 * views through a ViewHolder, and fillViewHolder binds the time, coupon badge, title and body from
 * the row and its model.
 */
package com.elvator.velmerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.R;
import com.elvator.velmerio.json.PushListContent;
import com.elvator.velmerio.json.PushListVo;
import com.elvator.velmerio.json.PushListVo.Row;
import com.elvator.velmerio.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponMsgAdapter extends BaseAdapter{
	/**
	 * The list given to the constructor is held as is, not copied, and setData and addData change
	 * it in place.
	 */
	private List<PushListVo.Row> mDatas;
	private Context mContext;
	
	public CouponMsgAdapter(Context context,List<PushListVo.Row> dataList){		
		mContext = context;
		mDatas = dataList;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}
	
	public void setData(ArrayList<Row> data) {
		parseJson(data);
	    mDatas.clear();
	    mDatas.addAll(data);
	    notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Row> data) {
		parseJson(data);
		mDatas.addAll(data);
	    notifyDataSetChanged();
	}
	
	/**
	 * Changes the passed list in place. Each row's content has every backslash stripped and is
	 * parsed with fastjson; a null content or a parse error throws a RuntimeException, which is
	 * caught, and that row is removed. Stepping i back after a removal makes the next pass check
	 * the element that shifted into the freed slot, e.g. removing index 2 of 5 rechecks index 2.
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

	@Override
	public Row getItem(int position) {
		return mDatas.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_msg, parent, false);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			viewHolder.couponImage = (TextView)convertView.findViewById(R.id.coupon_image);
			viewHolder.couponTitle = (TextView)convertView.findViewById(R.id.coupon_title);
			viewHolder.couponContent = (TextView)convertView.findViewById(R.id.coupon_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		fillViewHolder(viewHolder,getItem(position));
		return convertView;
	}
	
	private void fillViewHolder(ViewHolder viewHolder,Row item){
		PushListContent model = item.getModel();
		viewHolder.createTime.setText(TimeUtil.getDetailTime(item.getCreateTime()));
		// Clears any text left from a recycled row. Only fitting coupons of type 1 put their value
		// on the coupon background; every other case shows the plain other-coupon image.
		viewHolder.couponImage.setText("");
		if(model.getCouponSource().equals("fitting")){
			if(model.getCouponType()==1){
				viewHolder.couponImage.setBackgroundResource(R.drawable.icon_coupon_bg);
				viewHolder.couponImage.setText(model.getCouponValue());
			}else{
				viewHolder.couponImage.setBackgroundResource(R.drawable.icon_other_coupon);
			}
		}else{
			viewHolder.couponImage.setBackgroundResource(R.drawable.icon_other_coupon);
		}
		viewHolder.couponTitle.setText(item.getTitle());
		viewHolder.couponContent.setText(model.getBody());
		
	}
	
	final class ViewHolder{
		TextView  createTime;//日期
		TextView  couponImage;//优惠券图片
		TextView  couponTitle;//标题
		TextView  couponContent;//描述信息
	}
}
