/*
 * Shows the stored scan history as a list. Tapping an entry returns its URL to the caller and
 * closes the screen, and a bottom dialog deletes every loaded entry. The list, adapter and dialog
 * all read the historys field, loaded once in onCreate. When it is null or empty, the delete
 * button and list are hidden and the empty view is shown. Each row shows the entry's name, or its
 * URL when the name is empty, plus a day label.
 */
package com.elvator.velmerio.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.storage.ScanHistoryDao;
import com.elvator.velmerio.storage.ScanHistoryModel;
import com.elvator.velmerio.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScanHistoryActivity extends BaseAct{

	
	private ListView historyList;
	
	private View back;
	
	/**
	 * Replaced in onCreate by the DAO result, which may be null; the adapter's count and the
	 * delete click guard against that.
	 */
	private List<ScanHistoryModel> historys = new ArrayList<ScanHistoryModel>();
	
	/**
	 * Formats entries older than yesterday.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	private View delete,empty;
	
	private AlertDialog clearDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		historyList = (ListView) findViewById(R.id.history_list);
		historys = ScanHistoryDao.getAll(this);
		historyList.setAdapter(new HistoryAdapter());
		historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The URL goes back through setResult with result code 0 in the "url" extra.
				Intent intent = new Intent(ScanHistoryActivity.this,WebAct.class);
				intent.putExtra("url", historys.get(position).getUrl());
				ScanHistoryActivity.this.setResult(0, intent);
				ScanHistoryActivity.this.finish();
			}
		});
		
		back = findViewById(R.id.history_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanHistoryActivity.this.finish();
			}
		});
		
		delete = findViewById(R.id.history_delete);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (historys != null) {
					showDeleteDailog();
				}
			}
		});
		
		empty = findViewById(R.id.history_empty);
		
		if (historys==null||historys.size()==0){
			//隐藏底部删除按钮
			delete.setVisibility(View.GONE);
			
			historyList.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.VISIBLE);
			
			historyList.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示删除历史记录对话框
	 */
	private void showDeleteDailog(){
		// Bottom-anchored, full-width dialog; its window attributes and content are set after
		// show().
		clearDialog = new AlertDialog.Builder(this,
				R.style.bottom_dialog).create();
		clearDialog.setCanceledOnTouchOutside(true);
		clearDialog.show();

		Window window = clearDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		window.setContentView(R.layout.scan_history_clear_dialog_layout);
		final Button delete = (Button) window
				.findViewById(R.id.scan_history_clear_dialog_delete_btn);
		delete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Deletes the entries loaded in onCreate, then closes the screen instead of
				// refreshing the list.
				ScanHistoryDao.deleteAll(ScanHistoryActivity.this,historys);
				clearDialog.dismiss();
				finish();
			}
		});

		final Button cancel = (Button) window
				.findViewById(R.id.scan_history_clear_dialog_cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				clearDialog.cancel();
			}
		});
	}
	
	
	class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historys==null?0:historys.size();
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
			
			ScanHistoryModel model = historys.get(position);
			// A fresh row is inflated on every call; convertView is not reused.
			View layout  = LayoutInflater.from(ScanHistoryActivity.this).inflate(R.layout.history_list_item, null);
			
			TextView name = (TextView) layout.findViewById(R.id.history_item_name);
			if (name==null||EmptyUtils.isEmpty(model.getName())){
				name.setText(model.getUrl());
			}else {
				name.setText(model.getName());
			}
			
			TextView date = (TextView) layout.findViewById(R.id.history_item_date);
			
			date.setText(getDate(model.getDate()));
			return layout;
		}
		
		/**
		 * Both instants are shifted by the local offset before integer division by 86400000, so
		 * day boundaries fall at local midnight. For example, at UTC+8 an entry from 23:30 viewed
		 * at 00:10 is one day back and shows 昨天. A future time gives a negative delta and shows
		 * the formatted date.
		 */
		private String getDate(long time){
			Date date = new Date(time);
			int millinOfDay = 1000*60*60*24;
			// Days are counted in the local time zone, so "今天" starts at local midnight.
			long now = System.currentTimeMillis();
			TimeZone zone = TimeZone.getDefault();
			int deltaDay = (int)((now + zone.getOffset(now))/millinOfDay) - (int)((time + zone.getOffset(time))/millinOfDay);
			if (deltaDay ==0){
				return "今天";
			}else if (deltaDay==1){
				return "昨天";
			}else {
				return format.format(date);
			}
			
		}
		
	}
}
