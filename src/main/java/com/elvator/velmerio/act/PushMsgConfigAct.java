/*
 * Shows the user's push-notification settings, saves changes to them and can delete all messages.
 * onCreate requests the config; on success the last entry goes to the first list and the rest to
 * the second, each with its own PushMsgConfigAdapter. onCheckedChanged logs a click statistic and
 * sends the new setting to the server. The clear button asks for confirmation, then requests
 * deletion and clears the local new-message flags. All requests report to this activity's
 * callbacks, share the loading dialog, and any handle still held is cancelled in onDestroy.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.PushMsgConfigAdapter;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PushHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.MsgConfigVo;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.widget.DeleteStyleDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 消息中心-消息推送设置
 */
public class PushMsgConfigAct extends BaseAct implements View.OnClickListener,
		BaseHttpRequestDao.HttpResponseInterface {
	private Member mUser;
	private Button mBtnClearMsg;
	private ListView mListView1;
	private ListView mListView2;
	private TextView mPushTimeTextView;
	
	
	/**
	 * Each handle holds the latest request of its kind so onDestroy can cancel it.
	 */
	private RequestHandle mQueryHandler;
	private RequestHandle mUpdateHander;
	private RequestHandle deleteHttpHandler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_push_msg_setting);
		iniDatas();
		getViews();
		iniViews();
		setListeners();
		requestMsgConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PvStatisDao.PV pv = new PvStatisDao.PV("05.NOTISYS");
		PvStatisDao.sendStatistics(this, this.getClass(), null,
				PvStatisDao.PUSH_SETTINGS, pv, null, null);
	}

	@Override
	protected void onDestroy() {
		if (mQueryHandler != null) {
			mQueryHandler.cancel(true);
		}
		if (mUpdateHander != null) {
			mUpdateHander.cancel(true);
		}
		if (deleteHttpHandler != null) {
			deleteHttpHandler.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void iniDatas() {
		// requestMsgConfig in onCreate reads the token from this user, so a signed-in user is
		// required.
		mUser = BaseApp.getUser_2();
	}

	@Override
	public void getViews() {
		mListView1 = (ListView) findViewById(R.id.list_view1);
		mListView2 = (ListView) findViewById(R.id.list_view2);
		mBtnClearMsg = (Button) findViewById(R.id.btn_clear_msg);
		mPushTimeTextView = (TextView) findViewById(R.id.tv_push_time);
	}

	@Override
	public void iniViews() {
		TextView backBtn = (TextView) findViewById(R.id.actionBarLeftBtn);
		backBtn.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		titleTextView.setText("消息推送设置");

		// The string resource holds HTML markup, rendered here as styled text.
		mPushTimeTextView.setText(Html.fromHtml(getResources().getString(
				R.string.push_msg_time)));
	}

	@Override
	public void setListeners() {
		mBtnClearMsg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_msg:// 清除所有消息
			showConfirmDialog();
			break;
		case R.id.actionBarLeftBtn:
			finish();
			break;
		}
	}

	/** 请求消息配置 */
	private void requestMsgConfig() {
		mLoadingDialog.show();
		RequestParams params = new RequestParams();
		mQueryHandler = PushHttpDao.getMsgConfig(this, mUser.getToken(), params, this);
	}

	/** 请求删除所有消息 */
	private void requestDeleteAllMsg() {
		mLoadingDialog.show();
		RequestParams params = new RequestParams();
		deleteHttpHandler = PushHttpDao.deleteAllMsg(this, mUser.getToken(), params, this);
	}

	/**
	 **清除通知栏新消息提醒标志，4类消息都执行该操作。
	 **/
	private void clearNewMsgHint() {
		// Each notice is cleared only if PushManager reports a new message of that type.
		if(PushManager.hasNewPriceDownMessage()){
			PushManager.clearCutDownNotice(this);
		}
		if(PushManager.hasNewCouponMessage()){
			PushManager.clearCouponNotice(this);
		}
		if(PushManager.hasNewActivityMessage()){
			PushManager.clearActivityNotice(this);
		}
		if(PushManager.hasNewFittingMessage()){
			PushManager.clearFittingNotice(this);
		}
	}
	
	/** 选中配置复选框 */
	public void onCheckedChanged(boolean isReceive,int id,int code) {

		// The statistic is logged before the request is sent, whatever its outcome.
		doScp(isReceive, code);
		
		updateMsgConfig(isReceive, id, code);
	}

	/**
	 * Maps type and new state to a statistics block code, e.g. PUSH_TYPE_COUPON with isReceive
	 * false gives "disoff"; other types keep an empty code and are still logged.
	 */
	private void doScp(boolean isReceive, int code) {

		String blockCode = "" ;  
		
		switch (code) {
		case PushManager.PUSH_TYPE_PRICE_DOWN:
			if (isReceive) {
				blockCode = "dismon";
			} else {
				blockCode = "dismoff";
			}
			break;
		case PushManager.PUSH_TYPE_COUPON:
			if (isReceive) {
				blockCode = "dison";
			} else {
				blockCode = "disoff";
			}
			break;
		case PushManager.PUSH_TYPE_ACTIVITY:
			if (isReceive) {
				blockCode = "saleon";
			} else {
				blockCode = "saleoff";
			}
			break;
		default:
			break;

		}
		
		
		Utils.clickStaticsFor(PushMsgConfigAct.class, "05",
				"NOTISYS", blockCode);
		
	}

	private void updateMsgConfig(boolean isReceive, int id, int code) {
		RequestParams params = new RequestParams();
		// Only the flag and config id are sent; the type code is used for statistics alone.
		params.put("isReceive", isReceive);
		params.put("fkMessageConfigId", id);
		// Fetches the user again instead of using mUser.
		mUpdateHander = PushHttpDao.updateMsgConfig(this, BaseApp.getUser_2()
				.getToken(), params, this);
	}

	/** 显示确认对话框 */
	private void showConfirmDialog() {
		
		DialogModel dialogModel = new DialogModel();
		dialogModel.setContentFontColor("#666666");
		dialogModel.setTitle("");
		dialogModel.setContent("确认要清空所有消息吗?");
		dialogModel.setOkText("确认");
		dialogModel.setCancelText("取消");
		dialogModel.setOkFontColor("#666666");
		dialogModel.setCancelFontColor("#41b560");
		DialogManager.showDeleteStyleConfirmDialog(PushMsgConfigAct.this,
				dialogModel, new DeleteStyleDialog.OnDialogEventListener() {
					@Override
					public void onClick(int action, Dialog dialog) {
						switch (action) {
						case DeleteStyleDialog.ACTION_POSITIVE:
							dialog.dismiss();
							// Local hints are cleared right after the request is sent, without
							// waiting for the reply.
							requestDeleteAllMsg();
							clearNewMsgHint();
							break;

						case DeleteStyleDialog.ACTION_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				});

	}

	@Override
	public void onHttpSuccess(int requestCode, Object obj) {
		// Dismissed for every request code, though update requests never show the dialog.
		mLoadingDialog.dismiss();
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_MSG_CONFIG:
			MsgConfigVo response = (MsgConfigVo) obj;
			if (response.success) {
				// With n entries, the first list gets index n-1 and the second gets 0 to n-2; e.g.
				// four entries give one and three.
				List<MsgConfigVo.Data> dataSet1 = response.data.subList(
						response.data.size() - 1, response.data.size());
				List<MsgConfigVo.Data> dataSet2 = response.data.subList(0,
						response.data.size() - 1);
				mListView1.setAdapter(new PushMsgConfigAdapter(this, dataSet1));
				mListView2.setAdapter(new PushMsgConfigAdapter(this, dataSet2));
			} else {
				DialogManager.showNoticeDialog(this,
						getString(R.string.error_network), 2000);
			}
			
			
			
			break;
		case RequestCode.HTTP_REQUESTCODE_UPDATE_MSG_CONFIG:
			BaseJson res = (BaseJson) obj;
			// A failed update only shows a notice, using the server message when present.
			if (!res.success) {
				String message = getString(R.string.server_internal_error);
				if (res.message != null) {
					message = res.message;
				}
				DialogManager.showNoticeDialog(this, message, 2000);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_DELETE_ALL_MESSAGE:// 删除所有消息
			BaseJson vo = (BaseJson) obj;
			if (vo.success) {
				DialogManager.showNoticeDialog(this,
						getString(R.string.clear_msg_success), 2000);
			} else {
				String message = getString(R.string.server_internal_error);
				if (vo.message != null) {
					message = vo.message;
				}
				DialogManager.showNoticeDialog(this, message, 2000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable error) {
		// Any failed request gets the same network notice.
		mLoadingDialog.dismiss();
		DialogManager.showNoticeDialog(this,
				getString(R.string.error_network), 2000);
	}
}
