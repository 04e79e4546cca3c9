/*
 * Exposes native features to scripts in the web page hosted by one WebFra fragment, which is the
 * only instance state and is shared by every method. WebView runs @JavascriptInterface methods on
 * a background thread, so any work that touches views is posted either to the fragment's handler
 * or to a new main-looper Handler. Dialogs built from page JSON report button choices back to the
 * page through fragment.loadJsMethod and the callback names in the JSON. Title bar changes travel
 * as Message objects through sendMsg. Other calls start native screens, chat, payment or sharing,
 * or change stored login data.
 */
package com.elvator.velmerio.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CodeScanActivity;
import com.elvator.velmerio.act.CreateFittingShowAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.fragment.WebFra;
import com.elvator.velmerio.model.AppTitleInfo;
import com.elvator.velmerio.model.ChatInfo;
import com.elvator.velmerio.model.WebDialogModel;
import com.elvator.velmerio.model.WebListModel;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.storage.WebData;
import com.elvator.velmerio.storage.WebDataDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.IMImageHelper;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.ListDialog;
import com.elvator.velmerio.widget.NormalDialog;
import com.elvator.velmerio.wxapi.WXPayEntryActivity;

import java.util.List;

public class App {

	/**
	 * Theme codes carried in AppTitleInfo.theme with MSG_CODE_SET_TITLEBAR; setTgTitle sends the
	 * default theme and setCurStoreName sends the location theme, while setAppHeaderTitle lets the
	 * page's JSON pick the theme.
	 */
	public static final int APP_TITLE_THEME_DEFAULT = 0;
	public static final int APP_TITLE_THEME_LOCATION_TITLE_ARROW = 1;
	public static final int APP_TITLE_THEME_TITLE_SUBTITLE_ARROW = 2;
	public static final int APP_TITLE_THEME_TITLE_ARROW = 3;

	/**
	 * Set once in the constructor; it supplies the activity, WebView, handler and JS callback path
	 * for every bridge call.
	 */
	private WebFra fragment;

	public App(WebFra fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void exit() {
		ActManager.getInstance().exit();
	}

	@JavascriptInterface
	public void saveDB(String key, String value, String duration) {
		WebData data = new WebData();
		data.setId(key);
		data.setValue(value);
		try {
			long time = Long.parseLong(duration);
			data.setDuration(time);
			data.setDeadTime(System.currentTimeMillis() + time);
		} catch (Exception e) {
			data.setDuration(0);
			data.setDeadTime(System.currentTimeMillis() + data.getDuration());
		}
		WebDataDao.save(fragment.getActivity(), data);
	}

	@JavascriptInterface
	public String findDB(String key) {
		WebData data = WebDataDao.get(fragment.getActivity(), key);
		return data == null ? null : data.toJson();
	}

	@JavascriptInterface
	public void logout() {
		BaseApp.logout();
	}

	@JavascriptInterface
	public String getBaseInfo() {
		return SysUtils.getJSON(fragment.getActivity()).toString();
	}

	@JavascriptInterface
	public void showAlertDialog(String obj) {
		Debug.trace("showAlertDialog", obj);
		final WebDialogModel model = WebDialogModel.parseJson(obj);
		DialogManager.showAlertDialog(fragment.getActivity(), model,
				model.isCenterBtn(), new NormalDialog.OnDialogEventListener() {

					@Override
					public void onClick(int action, Dialog dialog) {
						switch (action) {
						case NormalDialog.ACTION_POSITIVE:
							fragment.loadJsMethod(model.getOkCallback(), null);
							break;
						case NormalDialog.ACTION_NEGATIVE:
							fragment.loadJsMethod(model.getCancelCallback(),
									null);
							break;

						default:
							break;
						}

					}

				});
	}

	@JavascriptInterface
	public void showNoticeDialog(String message, int duration) {
		DialogManager.showNoticeDialog(fragment.getActivity(), message,
				duration);
	}

	@JavascriptInterface
	public void showMaskDialog(String message) {
		Dialog dialog = DialogManager.showMaskDialog(fragment.getActivity(),
				message);
		// On key-down of Back, if the WebView has history it navigates back and returns false, so
		// the dialog's own back handling still runs. With no history it returns true, which
		// consumes the key and keeps the mask up. Other keys are not consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (fragment.getWebView().canGoBack()) {
							fragment.getWebView().goBack();
							return false;
						}
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
	}

	@JavascriptInterface
	public void cancelMaskDialog() {
		DialogManager.cancelMaskDialog();
	}

	@JavascriptInterface
	public void changeCity(String id, String cityName) {
	}

	@JavascriptInterface
	public void showConfirmDialog(String obj) {
		Debug.trace("showConfirmDialog", obj);
		final WebDialogModel model = WebDialogModel.parseJson(obj);
		DialogManager.showConfirmDialog(fragment.getActivity(), model,
				new NormalDialog.OnDialogEventListener() {

					@Override
					public void onClick(int action, Dialog dialog) {
						switch (action) {
						case NormalDialog.ACTION_POSITIVE:
							fragment.loadJsMethod(model.getOkCallback(), null);
							break;
						case NormalDialog.ACTION_NEGATIVE:
							fragment.loadJsMethod(model.getCancelCallback(),
									null);
							break;

						default:
							break;
						}

					}

				});
	}

	@JavascriptInterface
	public void showDateDialog(final String callback) {
		DialogManager.showDateDialog(fragment.getActivity(),
				new DialogManager.OnDateSetListener() {

					@Override
					public void onDateSet(long time) {
						// The picked time arrives as a long and is passed to the page callback as
						// its decimal string.
						fragment.loadJsMethod(callback, "" + time);
					}
				});
	}

	@JavascriptInterface
	public void showListDialog(String obj) {
		Debug.trace("showListDialog", obj);
		// The model's content field holds a second JSON list that is parsed into the items.
		final WebDialogModel model = WebDialogModel.parseJson(obj);
		final List<WebListModel> listModel = WebListModel.parseJson(model
				.getContent());
		DialogManager.showListDialog(fragment.getActivity(), listModel, model,
				new ListDialog.OnItemSelectListener() {

					@Override
					public void onItemSelect(View v, int position) {
						// The selected row is painted opaque light grey (ARGB 0xffdedede). The ok
						// callback then gets "value,position", so value "a" at index 2 yields
						// "a,2".
						int color = 0xffdedede;
						v.setBackgroundColor(color);
						fragment.loadJsMethod(model.getOkCallback(),
								listModel.get(position).getValue() + ","
										+ position);
					}
				});
	}

	@JavascriptInterface
	public void scrollTo(final int y) {
		// Posted to the fragment's handler because the bridge thread must not drive the WebView; x
		// stays 0 and 2000 is passed as the last argument.
		fragment.getHandler().post(new Runnable() {

			@Override
			public void run() {
				fragment.getWebView().startSrcoll(0, y, 2000);
			}

		});
	}

	@JavascriptInterface
	public void isOverlay(final boolean isOverLay) {
		fragment.getHandler().post(new Runnable() {

			@Override
			public void run() {
				// The page's flag goes straight to disablePullToRefresh, so true turns
				// pull-to-refresh off.
				fragment.disablePullToRefresh(isOverLay);
			}

		});
	}

	@JavascriptInterface
	public void codeScan() {
		Intent intent = new Intent(fragment.getActivity(),
				CodeScanActivity.class);
		// The scan result comes back to the fragment's onActivityResult under the WebFra.CODE_SCAN
		// request code.
		fragment.startActivityForResult(intent, WebFra.CODE_SCAN);
	}

	@JavascriptInterface
	public void setBackMethod(String method) {
		// Stores the script string on the fragment for later use; each call replaces the previous
		// value.
		fragment.mBackJs = method;
	}

	@JavascriptInterface
	public void setTgTitle(String title) {
		Debug.trace("WebFra", "js setTgTitle title:" + title);
		// Goes through the handler so the title bar is changed on the handler's thread rather than
		// the bridge thread.
		Message msg = Message.obtain();
		msg.what = WebFra.MSG_CODE_SET_TITLEBAR;
		AppTitleInfo info = new AppTitleInfo();
		info.title = title;
		info.theme = APP_TITLE_THEME_DEFAULT;
		msg.obj = info;
		sendMsg(msg);
	}

	@JavascriptInterface
	public void setAppHeaderTitle(String json) {
		Debug.trace("WebFra", "js setAppHeaderTitle Json:" + json);
		// Malformed JSON is caught and ignored, so the title bar simply stays as it was.
		try {
			AppTitleInfo vo = JSON.parseObject(json, AppTitleInfo.class);
			Message msg = Message.obtain();
			msg.what = WebFra.MSG_CODE_SET_TITLEBAR;
			msg.obj = vo;
			sendMsg(msg);
		} catch (Exception e) {
		}

	}

	@JavascriptInterface
	public void setCurStoreName(String storeName) {
		Debug.trace("WebFra", "js setCurStoreName title:" + storeName);
		Message msg = Message.obtain();
		msg.what = WebFra.MSG_CODE_SET_TITLEBAR;
		AppTitleInfo info = new AppTitleInfo();
		info.title = storeName;
		info.theme = APP_TITLE_THEME_LOCATION_TITLE_ARROW;
		msg.obj = info;
		sendMsg(msg);
	}

	@JavascriptInterface
	public void setHeaderArrowDirection(String direction) {
		Message msg = Message.obtain();
		msg.what = WebFra.MSG_CODE_SET_TITLEBAR_ARROW;
		msg.obj = direction;
		sendMsg(msg);
	}

	@JavascriptInterface
	public void setAppArrowDirection(String direction) {
		Message msg = Message.obtain();
		msg.what = WebFra.MSG_CODE_SET_TITLEBAR_ARROW;
		msg.obj = direction;
		sendMsg(msg);
	}

	@JavascriptInterface
	public void setUserHeaderImg() {
		// Launched from the fragment, so the picked photo is delivered back to it.
		IntentUtils.startMineHeadSettingPhotoPickerAct(fragment);
		Debug.trace("WebFra", "js setUserHeaderImg");
	}

	@JavascriptInterface
	public void addTgHistory(String url) {

		// Delegates with "false", so history is added without a refresh.
		addTgHistory(url, "false");
	}

	@JavascriptInterface
	public void addTgHistory(String url, String isNeedRefresh) {
		fragment.setAddHistory(true);
		boolean needRefresh = false;
		// Refresh is on only when the trimmed text equals "true" in any case: " TRUE " gives true,
		// while "yes" or null gives false.
		if (!TextUtils.isEmpty(isNeedRefresh)
				&& isNeedRefresh.trim().equalsIgnoreCase("true")) {
			needRefresh = true;
		}
		fragment.setIsNeedRefresh(needRefresh);
	}

	@JavascriptInterface
	public void tgChangePage(String code, String url) {

		// A null event makes the three-argument form pass an empty JS event.
		tgChangePage(code, url, null);
	}

	/**
	 * @param code
	 *            页面代码，url为空时据此获取原生页面URL
	 * @param url
	 *            目标URL，完整，包括参数
	 * @param event
	 *            用于向原生页面传递的JS事件
	 */
	@JavascriptInterface
	public void tgChangePage(String code, String url, String event) {
		// Does nothing when both code and url are empty. A non-empty url wins, and code is used
		// only to look up a native URL when url is empty.
		if (!TextUtils.isEmpty(code) || !TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(url)) {
				url = UrlUtils.getNativeUrlByCode(code);
			}
			String jsEvent = "";
			// Only events prefixed "event:" are forwarded, with the prefix stripped:
			// "event:refresh" gives "refresh", and anything else gives "".
			if (event != null && event.startsWith("event:")) {
				jsEvent = event.substring("event:".length());
			}
			IntentUtils.startNativePageByUrl(fragment, url, jsEvent);
		}

	}

	@JavascriptInterface
	public void tgWebOver() {
		Debug.trace("WebFra", "js tgWebOver:," + fragment);
		// Calls back into the page's window.App.tgTrackPage() through the static loadJsMethod.
		WebFra.loadJsMethod(fragment, "window.App.tgTrackPage()");
	}

	@JavascriptInterface
	public void tgBackEvent(String event) {
		Debug.trace("WebFra", "js 通知后退事件:" + event + "," + fragment);
		if (!EmptyUtils.isBlank(event) && event.startsWith("event:")) {
			// A split limit of 2 keeps later colons, so "event:a:b" stores "a:b". Blank or
			// unprefixed input leaves the earlier mBackJsEvent in place.
			String[] values = event.split(":", 2);
			if (values != null && values.length > 1) {
				fragment.mBackJsEvent = values[1];
			}
		}
	}

	@JavascriptInterface
	public void tgUpdatePassword(final String password) {
		Debug.trace("WebFra", "js tgUpdatePassword");
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Falls back to the application context when the fragment is detached. The
				// password is saved only when a current member exists.
				Context context = fragment.getActivity();
				if (null == context) {
					context = BaseApp.getContext();
				}
				Member member = BaseApp.getUser_2();
				if (null != member) {
					member.setPassword(password);
					UserDao.save(context, member);
				}
			}
		});
	}

	@JavascriptInterface
	public void tgPageBack() {
		Debug.trace("WebFra", "js 调用原生后退");
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Activity act = fragment.getActivity();
				// Back navigation happens only when the host activity is a WebAct; otherwise the
				// call is a no-op.
				if (null != act && act instanceof WebAct) {
					((WebAct) act).back(fragment);
				}
			}
		});
	}

	@JavascriptInterface
	public void tgLogout() {
		Debug.trace("WebFra", "js 调用原生Logout");
		// The logout runs at once on the calling thread, while the cookie update is posted to the
		// main thread.
		BaseApp.logout();
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				// createInstance must come before CookieSyncManager.getInstance, which throws if
				// no instance exists. The login flag is rewritten only when it is currently set.
				CookieSyncManager.createInstance(BaseApp.getContext());
				Cookie cookie = UserDao.getCookie(BaseApp.getContext());
				if (null == cookie) {
					cookie = new Cookie();
				}
				if (cookie.getIsLogin()) {
					cookie.setIsLogin(false);
					UserDao.save(BaseApp.getContext(), cookie);
				}
				CookieSyncManager.getInstance().sync();
			}
		});
	}

	@JavascriptInterface
	public void hideAppMenus() {
		Debug.trace("WebFra", "js hideAppMenus");
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (null != fragment) {
					// Hides the title bar's left more button; showAppMenus shows it the same way.
					fragment.showTitleBarLeftMoreBtn(false);
				}
			}
		});
	}

	@JavascriptInterface
	public void setAppStateText(String text) {
		// Unlike most UI calls here, this runs directly on the calling bridge thread.
		fragment.setAppStateText(text);
	}

	@JavascriptInterface
	public void showAppMenus() {
		Debug.trace("WebFra", "js showAppMenus");
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (null != fragment) {
					fragment.showTitleBarLeftMoreBtn(true);
				}
			}
		});
	}

	@JavascriptInterface
	public int getTgAppVersion() {
		// A fixed value of 10 reported to the page.
		return 10;
	}

	@JavascriptInterface
	public void customShare(final String json) {
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				fragment.initCustomShareJson(json);
			}
		});
	}

	@JavascriptInterface
	public void showWifi(String wifi, String noWifiMsg) {
		final String matchedWiFi = wifi;
		final String _noWifiMsg = noWifiMsg;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Offers the network choice when a matching hotspot is found. Otherwise it shows a
				// notice with the page's message, or the no_wifi_message resource when that
				// message is empty, passing 500 as the duration.
				if (Utils.hasMatchedHotWifi(matchedWiFi)) {
					Utils.showWifiChoice(fragment.getActivity());
				} else {
					String msg = _noWifiMsg;
					if (EmptyUtils.isEmpty(_noWifiMsg)) {
						msg = fragment.getActivity().getResources()
								.getString(R.string.no_wifi_message);
					}
					DialogManager.showNoticeDialog(fragment.getActivity(),
							msg, 500);
				}
			}
		});
	}

	@JavascriptInterface
	public void showWifi(String noWifiMsg) {
		// Default network-name pattern used when the page supplies only the fallback message.
		String wifi = "ElvaTor-.*-FreeWifi";

		showWifi(wifi, noWifiMsg);
	}

	@JavascriptInterface
	// 打开会话，info为包含对方id、名称和头像的JSON
	public void startChatWith(String info) {
		fragment.setAddHistory(true);
		// Requires JSON with the peer's user id, name and portrait. The portrait is cached through
		// IMImageHelper before the chat opens.
		ChatInfo chat = JSON.parseObject(info, ChatInfo.class);
		IMImageHelper.saveImage(chat.getUserId(), chat.getPortraitUri(),
				chat.getName());
		final Intent intent = new Intent(BaseApp.getContext(), ChatAct.class);
		// Starting an activity from the application context, which is not an Activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("targetID", chat.getUserId());
		intent.putExtra("name", chat.getName());
		intent.putExtra("portraitUrl", chat.getPortraitUri());

		BaseApp.getContext().startActivity(intent);
	}

	@JavascriptInterface
	public void selectTopic(String topicName) {

		Intent intent = new Intent(fragment.getActivity(),
				CreateFittingShowAct.class);
		// CLEAR_TOP removes any activities above an existing CreateFittingShowAct, so that
		// instance receives the topic extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent.key.select.topic", topicName);
		fragment.getActivity().startActivity(intent);

	}

	@JavascriptInterface
	public void alipay(String data) {
		// Empty data, or JSON that parses to null, does nothing. getIntValue gives paymentType 0
		// when the key is missing.
		if (!EmptyUtils.isEmpty(data)) {
			final JSONObject jo = JSONObject.parseObject(data);
			if (jo != null) {
				// 在UI线程中调用
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						final int type = jo.getIntValue("paymentType");
						final String orderId = jo.getString("orderId");
						fragment.alipay(type, orderId);
					}
				});
			}

		}
	}

	@JavascriptInterface
	public void pay(final String orderId, final String storeId,
			final String payMethod) {
		Debug.trace("weixin pay", orderId + "," + storeId + "," + payMethod);
		// orderId and payMethod are required, but storeId may be empty.
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payMethod)) {
			fragment.showShortToast("调用失败！");
			return;
		}
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Payment starts only when a WeChat API object exists and reports the app
				// installed. The order id is recorded after weixinPay returns, so if weixinPay
				// throws, no id is recorded and an error toast appears.
				if (null == fragment.getWXAPI()
						|| !fragment.getWXAPI().isWXAppInstalled()) {
					fragment.showShortToast("手机未安装微信！");
				} else {
					try {
						fragment.weixinPay(orderId, storeId, payMethod);
						WXPayEntryActivity.setOrderId(orderId);
					} catch (Exception e) {
						fragment.showShortToast("内部异常！");
						e.printStackTrace();
					}
				}
			}
		});

	}

	@JavascriptInterface
	public void share(final String json) {
		// 在UI线程中调用
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The raw JSON is handed to the fragment's share dialog on the main thread.
				fragment.showShareDialog(json);
			}
		});
	}

	/**
	 * Queues a title bar message on the fragment's handler; nothing is sent when there is no
	 * fragment.
	 */
	public void sendMsg(Message msg) {
		if (fragment != null) {
			fragment.getHandler().sendMessage(msg);
		}
	}
}
