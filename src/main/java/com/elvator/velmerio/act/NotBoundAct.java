/*
 * Shows an error screen after a failed bind, with texts chosen by an int extra: 2 for a QR error,
 * 1 for a network error. Start launches it, onCreate and onNewIntent run the same setup, and each
 * display sends a bind-failed statistic.
 */
package com.elvator.velmerio.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PvStatisDao;

/**
 * 未绑定页面
 */
public class NotBoundAct extends BaseAct implements View.OnClickListener,
		BaseHttpRequestDao.HttpResponseInterface {

	public static final String INTENT_TYPE = "intent_type";
	public static final int INTENT_QR_ERROR = 2;
	public static final int INTENT_NET_ERROR = 1;

	private ImageView mImgError;
	private TextView mTvErrorInfo;
	private TextView mTvErrorTitle;

	/**
	 * Puts the type under INTENT_TYPE; values other than 1 and 2 leave the layout's default texts.
	 */
	public static void Start(Context context, int type) {
		Intent startIntent = new Intent(context, NotBoundAct.class);
		startIntent.putExtra(INTENT_TYPE, type);
		context.startActivity(startIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_not_bound);
		getViews();
		iniViews(getIntent());
		iniDatas();
		setHeadView();
		setListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the new intent directly, since getIntent still returns the one the activity was
		// created with.
		iniViews(intent);
		iniDatas();
		setHeadView();
		setListeners();
	}

	@Override
	public void iniDatas() {
		PvStatisDao.sendStatistics(this,
				getClass(),
				null,
				PvStatisDao.BINDFAILED,
				null,
				null);
	}

	public void setHeadView() {
		View back = findViewById(R.id.back);
		// The back view is hidden, yet it keeps a click listener that finishes the activity.
		back.setVisibility(View.GONE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("未绑定");
	}

	@Override
	public void getViews() {
		mImgError = (ImageView) findViewById(R.id.img_error);
		mTvErrorInfo = (TextView) findViewById(R.id.tv_error_info);
		mTvErrorTitle = (TextView) findViewById(R.id.tv_error_title);
	}

	public void iniViews(Intent intent) {
		// A missing extra reads as 0 and matches neither branch; only the network case swaps the
		// image.
		if (INTENT_QR_ERROR == intent.getIntExtra(INTENT_TYPE, 0)) {
			mTvErrorInfo.setText("请点击 “再试一次”");
			mTvErrorTitle.setText("可能出错啦");
		} else if (INTENT_NET_ERROR == intent.getIntExtra(INTENT_TYPE, 0)) {
			mTvErrorInfo.setText("请检查您的网络：（");
			mTvErrorTitle.setText("网络连接失败");
			mImgError.setBackgroundResource(R.drawable.icon_not_bound_net_error);
		}
	}

	@Override
	public void setListeners() {
		Button againBtn = (Button) findViewById(R.id.btn_try_again);
		againBtn.setOnClickListener(this);
		Button backFittingRoomBtn = (Button) findViewById(R.id.btn_fitting_room);
		backFittingRoomBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_try_again:
				finish();
				break;
			case R.id.btn_fitting_room:
				//防止同意重复
				ActManager.getInstance().popActClass(ImageFolderAct.class);
				ActManager.getInstance().popActClass(ImageStoreAct.class);
				ActManager.getInstance().popActClass(FittingRoomCodeScanAct.class);
				IntentUtils.startFittingRoomAct(this);
				finish();
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, Object obj) {
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable e) {
		showLongToast(R.string.error_network);
		mLoadingDialog.dismiss();
	}
}
