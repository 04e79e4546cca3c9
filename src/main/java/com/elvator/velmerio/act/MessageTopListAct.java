/*
 * Shows a pull-to-refresh list of message categories fetched from the server, plus one entry built
 * locally that opens the conversation list. onCreate loads the signed-in member and requests the
 * configuration. A successful response, a server-reported failure and a network failure each
 * rebuild the adapter, so the local entry is listed even when the request fails. While the screen
 * is resumed, push messages arrive through a Handler registered with PushManager and Message
 * objects arrive through EventBus. Both only ask the adapter to redraw. Tapping an item records a
 * click statistic, clears that category's pending notice and opens the item's target.
 */
package com.elvator.velmerio.act;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.MsgMenusAdapter;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PushHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.MsgConfigVo;
import com.elvator.velmerio.storage.Member;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class MessageTopListAct extends BaseAct implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {

	private PullToRefreshListView mPullListView;
	private MsgMenusAdapter msgMenusAdapter;
	private Member mUser;
	/**
	 * Handle of the latest configuration request. A refresh overwrites it, so onDestroy cancels
	 * only the most recent request.
	 */
	private RequestHandle mHttpHandler;
	/**
	 * Created in onResume and dropped in onPause, so push updates reach this screen only while it
	 * is in the foreground.
	 */
	private NewPushHandler mNewPushHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_top_list);
		
		// iniDatas runs before requestMsgConfig because the request reads mUser. iniViews runs
		// before setListeners because the listeners attach to mPullListView.
		iniDatas();
		getViews();
		iniViews();
		setListeners();
		
		requestMsgConfig();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		
		PvStatisDao.PV pv = new PvStatisDao.PV("05.NOTI");
		PvStatisDao.sendStatistics(this, getClass(), null, PvStatisDao.MESSAGE, pv, null, null);
		
		mNewPushHandler = new NewPushHandler(this);
		PushManager.setHandler(mNewPushHandler); 
		
		// Notices are cleared and the rows redrawn on every return to the screen, since pushes
		// that arrived while paused were not delivered to the handler.
		BaseApp.clearMessageNotice(this);
		updateNewMsgHint();
	}

	@Override
	public void onPause() {
		super.onPause();
		mNewPushHandler = null;
		PushManager.setHandler(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		if (mHttpHandler != null) {
			mHttpHandler.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void iniDatas() {
		mUser = BaseApp.getUser_2();
	}

	@Override
	public void iniViews() {
		initHeader();
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Message eventData) {
		updateNewMsgHint();
	}

	@Override
	public void onHttpSuccess(int method, Object result) {
		// Both the first load and every pull refresh end here or in onHttpFailure, so the pull
		// animation and the dialog are stopped before the result is examined.
		mPullListView.onRefreshComplete();
		mLoadingDialog.dismiss();
		
		switch (method) {
		case RequestCode.HTTP_REQUESTCODE_MSG_CONFIG:

			MsgConfigVo response = (MsgConfigVo) result;
			if (response.success) {
				ArrayList<MsgConfigVo.Data> mDatas = response.data;
				//添加本地会话列表消息配置
				mDatas.add(getConversationMenu());

				// A new adapter is built on each response rather than updating the old one, so a
				// refresh replaces the whole list.
				msgMenusAdapter = new MsgMenusAdapter(this, mDatas);
				mPullListView.setAdapter(msgMenusAdapter);

			} else {
				// When the server reports failure, the list shows only the local entry and the
				// server's message appears in a notice dialog.
				ArrayList<MsgConfigVo.Data> mDatas = new ArrayList<MsgConfigVo.Data>();
				mDatas.add(getConversationMenu());
				
				msgMenusAdapter = new MsgMenusAdapter(this, mDatas);
				mPullListView.setAdapter(msgMenusAdapter);
				
				DialogManager.showNoticeDialog(this, response.message, 2000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int method, Throwable error) {
		mPullListView.onRefreshComplete();
		mLoadingDialog.dismiss();
		// A network failure falls back the same way as an unsuccessful response, with only the
		// local entry listed.
		ArrayList<MsgConfigVo.Data> mDatas = new ArrayList<MsgConfigVo.Data>();
		mDatas.add(getConversationMenu());
		
		msgMenusAdapter = new MsgMenusAdapter(this, mDatas);
		mPullListView.setAdapter(msgMenusAdapter);
		
		DialogManager.showNoticeDialog(this, getString(R.string.error_network), 2000);
	}

	@Override
	public void setListeners() {
		registerForContextMenu(mPullListView.getRefreshableView());
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition on the parent accounts for any header rows the list adds,
				// which a raw index into the adapter data would not.
				MsgConfigVo.Data menu = (MsgConfigVo.Data) parent.getItemAtPosition(position);
				
				// Each known push category records its own click tag and clears its notice only
				// when a new message of that kind is pending. Any other code records the generic
				// tag.
				switch (menu.code) {
				case PushManager.PUSH_TYPE_PRICE_DOWN://千人千价
					Utils.clickStaticsFor(WebAct.class, "05", "NOTI", "nmsg01");
					if(PushManager.hasNewPriceDownMessage()) {//处理减价消息提醒
						PushManager.clearCutDownNotice(MessageTopListAct.this);
					}
					break;
				case PushManager.PUSH_TYPE_COUPON://我的天购券
					Utils.clickStaticsFor(WebAct.class, "05", "NOTI", "nmsg03");
					if(PushManager.hasNewCouponMessage()) {//处理天购券提醒
						PushManager.clearCouponNotice(MessageTopListAct.this);
					}
					break;
				case PushManager.PUSH_TYPE_ACTIVITY://活动消息
					Utils.clickStaticsFor(WebAct.class, "05", "NOTI", "nmsg02");
					if(PushManager.hasNewActivityMessage()) {//处理活动消息提醒
						PushManager.clearActivityNotice(MessageTopListAct.this);
					}
					break;
				case PushManager.PUSH_TYPE_FITTING://搭配消息
					Utils.clickStaticsFor(WebAct.class, "05", "NOTI", "nmsg05");
					if(PushManager.hasNewFittingMessage()) {//处理搭配消息提醒
						PushManager.clearFittingNotice(MessageTopListAct.this);
					}
					break;
				default://其它消息(自定义)
					Utils.clickStaticsFor(WebAct.class, "05", "NOTI", "nmsg04");
					break;
				}
				
				// A positive code marks a server entry. Its body is parsed as JSON, and the
				// clickUrl field is resolved against the host before it is opened.
				if (menu.code > 0) {
					JSONObject json = JSONObject.parseObject(menu.body);
					IntentUtils.startActByUrlFromNative(MessageTopListAct.this, UrlUtils.getUrl("host", json.getString("clickUrl")));
				} else {//代表自定义会话列表，程序内添加。跳转到会话列表数据。
					IntentUtils.startConversationListAct(MessageTopListAct.this);
				}
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top repeats the request, and the HTTP callbacks then rebuild
				// the adapter.
				requestMsgConfig();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn://设置按钮
			IntentUtils.startPushSettingAct(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化本地会话列表数据:
	 * 可以在这里更新本地会话列表UI，最后返回给本地会话列表入口
	 */
	private MsgConfigVo.Data getConversationMenu() {
		// A new object is built on each call, so every rebuild appends its own entry instead of
		// sharing one.
		MsgConfigVo.Data mData = new MsgConfigVo.Data();
		mData.resouceId = R.drawable.icon_msg;
		mData.title = "会话消息";
		mData.subtitle = "您有新的会话消息";
		return mData;
	}

	private void initHeader() {
		TextView backBtn = (TextView) findViewById(R.id.actionBarLeftBtn);
		backBtn.setOnClickListener(this);

		TextView centerView = (TextView) findViewById(R.id.actionBarTitle);
		centerView.setText("消息中心");

		TextView rightBtn = (TextView) findViewById(R.id.actionBarRightBtn);
		rightBtn.setBackgroundResource(R.drawable.icon_setting);
		rightBtn.setOnClickListener(this);
	}

	private void updateNewMsgHint() {
		// Before the first response there is no adapter, and nothing happens.
		if (msgMenusAdapter != null) {
			msgMenusAdapter.notifyDataSetChanged();
		}
	}

	private void requestMsgConfig() {
		// Without a signed-in member no request is sent and only the pull animation is stopped.
		// The loading dialog is shown only when a request actually goes out.
		if (mUser != null) {
			mLoadingDialog.show();

			RequestParams params = new RequestParams();
			mHttpHandler = PushHttpDao.getMsgConfig(this, mUser.getToken(), params, this);
		} else {
			mPullListView.onRefreshComplete();
		}
	}

	/**
	 * As a static nested class it has no implicit outer reference; the activity is passed in
	 * explicitly. Only the four new-push what codes trigger a redraw.
	 */
	private static class NewPushHandler extends Handler {
		private MessageTopListAct activity;

		public NewPushHandler(MessageTopListAct act) {
			activity = act;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_WHAT_NEW_DOWN_PRICE_PUSH:
			case Constants.HANDLER_WHAT_NEW_COUPON_PUSH:
			case Constants.HANDLER_WHAT_NEW_ACTIVITY_PUSH:
			case Constants.HANDLER_WHAT_NEW_FITTING_PUSH:
				activity.updateNewMsgHint();
				break;
			default:
				break;
			}
		}
	}
}
