/*
 * Runs the app's five-tab main screen: a bottom tab bar over a pager of home, store, buyer-show,
 * coupon and user fragments, plus a full-screen web popup laid over the home tab. A static handler
 * created in onCreate is the hub. Intents, activity results, the popup page's JavaScript bridge
 * and push notices all post codes to it, and it switches tabs, marks fragments for refresh, shows
 * red dots or reveals the popup. The popup URL and the upload-config JSON are kept in Preference,
 * and the popup URL is cleared once shown so the popup appears only once. onCreate must create the
 * handler before building views, because the WebView bridge captures it.
 */
package com.elvator.velmerio.act;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IMConnection;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.JavaScriptInterface;
import com.elvator.velmerio.common.MyHandler;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.fragment.BuyerShowFra;
import com.elvator.velmerio.fragment.CouponFra;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.fragment.StoreFra;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.fragment.WebFra;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.HomeHttpDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UpyunFtpConfigInfo;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.NetUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.bottom.AbBottomTabView;
import com.pelrovo.andsdk.update.UpdateManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Message;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NewMainTabAct extends BaseAct implements View.OnClickListener,
		BaseHttpRequestDao.HttpResponseInterface {

	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current item, read back in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_TAB_POSITION = "tab.position";
	/**
	 * Static and filled lazily by getTabUrls, so it is shared by every instance and holds at most
	 * one entry.
	 */
	private static List<String> mTabUrls = new ArrayList<String>();
	/**
	 * Static so other classes reach it through getHandler; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	private static Handler mHandler;
	private AbBottomTabView mBottomTabView;
	private WebView mHomeWebView;
	private View mHomePopup;
	private HomeFraNew mHomeFraNew;
	private StoreFra mStoreFra;
	private UserFra mUserFra;
	private BuyerShowFra mBuyerShowFra;
	private CouponFra mCouponFra;
	/**
	 * Pager order matters: index 0 home, 1 store, 2 buyer show, 3 coupon, 4 user. The handler's
	 * setCurrentItem(2) and the red dot on index 4 rely on this order.
	 */
	private List<Fragment> mFras = new ArrayList<Fragment>();
	/**
	 * Set only by setPageOver when the popup page reports it has finished; showPopup will not
	 * reveal the popup until it is true.
	 */
	private boolean mIsHomeUrlLoadFinish;
	/**
	 * Time of the last back press that showed the exit hint; it starts at zero, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private IMConnection mIMConnection;
	private List<Drawable> tabDrawables = null;

	/**
	 * Adds the coupon URL on the first call only; later calls return the same mutable list.
	 */
	public static List<String> getTabUrls() {
		if (mTabUrls.isEmpty()) {
			mTabUrls.add(UrlUtils.getCoupon());
		}
		return mTabUrls;
	}

	public BuyerShowFra getBuyerShow() {
		return mBuyerShowFra;
	}

	/**
	 * Only the home-popup type updates the finish flag; other types are ignored, so another page's
	 * signal cannot reveal the popup early.
	 */
	public void setPageOver(boolean isPageOver, int type) {
		switch (type) {
			case JavaScriptInterface.TYPE_HOME_POPUP:
				mIsHomeUrlLoadFinish = isPageOver;
				break;
			default:
				break;
		}
	}

	public IMConnection getIMConnection() {
		return this.mIMConnection;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onHttpSuccess(int requestCode, Object obj) {
		// Caches the returned upload-config string so later runs can use it without a fresh
		// request.
		if (requestCode == RequestCode.HTTP_REQUESTCODE_FTP_CONFIG) {
			String ftpConfig = (String) obj;
			Preference.putString("key_ftp_config", ftpConfig);
		}
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable e) {
		// On failure the default config is written only when nothing was ever saved, so a config
		// saved by an earlier success is kept.
		if (requestCode == RequestCode.HTTP_REQUESTCODE_FTP_CONFIG
				&& TextUtils.isEmpty(Preference.getString("key_ftp_config"))) { // "" when never saved
			// 第一次安装 并且 网络异常，使用默认配置
			String defaultConfig = UpyunFtpConfigInfo.getDefaultJsonConfig();
			Preference.putString("key_ftp_config", defaultConfig);
		}
	}

	/**
	 * Builds a notice view with the add-show texts and shows it through DialogManager; the OK
	 * button cancels whatever notice DialogManager currently holds.
	 */
	private void addShowSuccessNotice() {
		View successView = LayoutInflater.from(this).inflate(R.layout.notice_success, null);
		((TextView) successView.findViewById(R.id.title)).setText(R.string.add_show_success_title);
		((TextView) successView.findViewById(R.id.message)).setText(R.string.add_show_success_notice);
		TextView tvOK = (TextView) successView.findViewById(R.id.positiveButton);
		tvOK.setText(R.string.add_show_success_ok);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getNotice().cancel();
			}
		});
		DialogManager.showNoticeDialog(this, successView, 6);
	}

	private static class MainTabHandler extends MyHandler<NewMainTabAct> {

		public MainTabHandler(NewMainTabAct reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(NewMainTabAct reference, android.os.Message msg) {
			// Drops messages that arrive after the activity is finishing or destroyed; isDestroyed
			// exists only from API 17, hence the version check before it.
			if (reference.isFinishing()
					|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
					&& reference.isDestroyed()) {
				return;
			}
			switch (msg.what) {
				case Constants.MSG_CODE_SHOW_FIRST_TAB_AT_ONCE:
					reference.showFirstTabAtOnce();
					break;
				case Constants.HANDLER_WHAT_PAGE_OVER:
					// There is no break here: after recording that the page finished (arg1 carries
					// the page type), control falls into the next case and tries to show the
					// popup.
					reference.setPageOver(true, msg.arg1);
				case Constants.HANDLER_WHAT_TRY_PAGE_OVER:
					reference.showPopup();
					break;
				case Constants.MSG_CODE_SHOW_FIRST_TAB_CHANGE_CITY_REFRESH:
					reference.changeCityRefresh();
					break;
				case Constants.MSG_CODE_USER_LOGINED:
					// After login the IM link is forced to reconnect, and the buyer-show tab
					// reloads when it is next shown.
					reference.getIMConnection().forceReConnectIM();
					reference.getBuyerShow().setIsNeedRefresh(true);
					break;
				case Constants.MSG_CODE_SET_CURRENT_PAGE:
					// Recording the index first keeps onResume, which reselects
					// getBeforeSelectedTabIndex, on the same tab.
					reference.mBottomTabView.setBeforeSelectedTabIndex(msg.arg1);
					reference.mBottomTabView.getViewPager().setCurrentItem(
							msg.arg1);
					break;
				case Constants.MSG_CODE_REFRESH_FRA:// 刷新对应WebFragment
					// Flags every WebFra whose URL exactly equals msg.obj for refresh; a null URL
					// does nothing.
					String url = (String) msg.obj;
					if (url != null) {
						for (Fragment fra : reference.mFras) {
							if (fra instanceof WebFra) {
								WebFra webFra = (WebFra) fra;
								if (url.equals(webFra.getUrl())) {
									webFra.setIsNeedRefresh(true);
								}
							}
						}
					}
					break;
				case Constants.MSG_CODE_CHANGE_CITY_REFRESH:
					reference.changeCityRefreshFra();
					break;
				case Constants.MSG_CODE_USER_LOGOUT:
					reference.getBuyerShow().loadAllShow();
					break;
				case Constants.MSG_ADD_SHOW_SUCCESS:
					// Index 2 is the buyer-show fragment; the tab switch is not animated, then the
					// show list reloads and the success notice appears.
					reference.mBottomTabView.getViewPager().setCurrentItem(2,
							false);
					BuyerShowFra buyerShow = reference.getBuyerShow();
					buyerShow.reloadUrl();
					reference.addShowSuccessNotice();
					break;
				case Constants.HANDLER_WHAT_NEW_DOWN_PRICE_PUSH:
				case Constants.HANDLER_WHAT_NEW_COUPON_PUSH:
				case Constants.HANDLER_WHAT_NEW_ACTIVITY_PUSH:
				case Constants.HANDLER_WHAT_NEW_FITTING_PUSH: // fitting (PushManager.setHasNewFittingMessage)
					// Any of these four push kinds lights the red dot on tab 4, the user tab, and
					// flags the user fragment as having new pushes.
					reference.showRedPoint(4, true);
					reference.setNewPush();
					break;
				case Constants.HANDLER_CANCEL_MSG:
					reference.hideAllRedPoint();
					break;
				default:
					break;
			}
		}
	}

	// “我的”页显示新消息红点
	private void setNewPush() {
		mUserFra.setHasNewPush(true);
	}

	/**
	 * Stores the handler in the static field so the JavaScript bridge and other callers share it.
	 */
	private static void createMyHandler(NewMainTabAct act) {
		mHandler = new MainTabHandler(act);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_tab);
		UpdateManager.update(this);
		// Must run before iniViews, because initWebView hands getHandler() to the JavaScript
		// bridge. Otherwise the bridge would get null or a handler bound to an earlier instance.
		createMyHandler(this);
		iniViews();
		iniDatas();
		refreshToken();
		startLocation();

		// Handles a deep link or go-home intent that launched the activity, once the views and the
		// handler exist.
		dealIntent(getIntent());
		BaseApp.startJobManager();
		// Created last; onResume and the login message use it, and both run only after onCreate.
		mIMConnection = new IMConnection(this);
	}

	@Override
	public void iniViews() {
		this.initFragmentTabAdapter();
		mHomePopup = findViewById(R.id.popup_home);
		// The popup WebView sits inside the popup container, which stays hidden until showPopup
		// makes it visible.
		mHomeWebView = (WebView) mHomePopup.findViewById(R.id.webview);
		initWebView(mHomePopup, mHomeWebView, JavaScriptInterface.TYPE_HOME_POPUP);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so IM events arriving while stopped are not
		// delivered here; onResume refreshes the red dot instead.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by the event bus on the main thread for each incoming IM message. The user tab's red
	 * dot follows PushManager.hasNewMessage, not the message itself.
	 */
	public void onEventMainThread(Message msg) {
		boolean hsaNewMsg = PushManager.hasNewMessage();
		showRedPoint(4, hsaNewMsg);
	}

	/**
	 * Sets up cookies before loading so the popup page gets the session; third-party cookie
	 * acceptance needs API 21, hence the guard.
	 */
	private void loadPopupUrl(WebView webview, String url) {
		CookieSyncManager.createInstance(BaseApp.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webview, true);
		}
		CookiesManager.addCookies();
		webview.loadUrl(url);
	}

	@Override
	public void iniDatas() {
		// Without a network, neither the popup page nor the upload config is requested, and the
		// saved popup URL stays for a later run.
		if (NetUtil.canNetworkUseful(this)) {
			if (!TextUtils.isEmpty(Preference.getString("main_popup_url"))) {
				String url = Preference.getString("main_popup_url");
				loadPopupUrl(mHomeWebView, url);
			}
			// The result arrives in onHttpSuccess or onHttpFailure, because this activity is
			// passed as the callback.
			HomeHttpDao.getFtpConfig(this, this);
		}
	}

	/**
	 * Sizes the popup ad box from a 720-pixel design width. On a 1080-pixel-wide screen the scale
	 * is 1.5, giving 750 by 1050 pixels; the 500:700 ratio holds on any width.
	 */
	private void layoutWebView(View rootView) {
		View closeDialog = rootView.findViewById(R.id.home_dialog_fitting_close);
		closeDialog.setOnClickListener(this);
		int w = SysUtils.getDisplayW(this);
		SysUtils.getDisplayH(this);
		double scale = w / 720.0;
		int dialogW = (int) (500 * scale);
		int dialogH = (int) (700 * scale);
		ViewGroup dialogAd = (ViewGroup) rootView.findViewById(R.id.home_dialog_fitting_ad);
		ViewGroup.LayoutParams params = dialogAd.getLayoutParams();
		params.width = dialogW;
		params.height = dialogH;
		dialogAd.setLayoutParams(params);
		rootView.requestLayout();
	}

	private void initWebView(View rootView, WebView webView, int requestCode) {
		// Returning true consumes every touch on the popup container, so taps never reach the tabs
		// beneath it.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layoutWebView(rootView);
		webView.setBackgroundColor(0);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(getFilesDir().getPath());
		// -1 is WebSettings.LOAD_DEFAULT, the normal cache rules.
		settings.setCacheMode(-1);
		settings.setAppCacheEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		CookieSyncManager.createInstance(BaseApp.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		// Consuming long clicks suppresses the WebView's default long-press handling, such as text
		// selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(mWebViewClient);
		// Exposed to page scripts as "app". The bridge posts to the handler with the given type,
		// which setPageOver later checks.
		webView.addJavascriptInterface(new JavaScriptInterface(this,
				getHandler(),
				requestCode), "app");
	}

	/**
	 * Reveals the popup only when online, on the home tab, with a saved URL, and after the page
	 * reported it finished. Clearing the saved URL first makes this a one-time display, even
	 * though onResume calls it again.
	 */
	public void showPopup() {

		if (NetUtil.canNetworkUseful(this) && mBottomTabView.getSelectedTabIndex() == 0
				&& !TextUtils.isEmpty(Preference.getString("main_popup_url")) && mIsHomeUrlLoadFinish) {
			Preference.putString("main_popup_url", "");
			mHomePopup.setVisibility(View.VISIBLE);
		}
	}

	private android.webkit.WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// Every link clicked in the popup opens in a separate web activity and the popup closes;
		// returning true keeps the popup WebView from navigating.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			IntentUtils.startWebActFromWeb(NewMainTabAct.this, url);
			mHomePopup.setVisibility(View.GONE);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so the popup page is not shown when its certificate
			// fails.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_dialog_fitting_close:
				mHomePopup.setVisibility(View.GONE);
				break;
		}
	}

	private void initFragmentTabAdapter() {

		mBottomTabView = (AbBottomTabView) findViewById(R.id.mBottomTabView);
		// Keeps all five fragments alive off screen, so switching tabs does not rebuild their
		// pages.
		mBottomTabView.getViewPager().setOffscreenPageLimit(5);
		mHomeFraNew = new HomeFraNew();
		mStoreFra = new StoreFra();
		mCouponFra = new CouponFra();
		mUserFra = new UserFra("我的天狗");
		mBuyerShowFra = new BuyerShowFra();
		mFras.add(mHomeFraNew);
		mFras.add(mStoreFra);
		mFras.add(mBuyerShowFra);
		mFras.add(mCouponFra);
		mFras.add(mUserFra);
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("首页");
		tabTexts.add("门店");
		tabTexts.add("试衣秀");
		tabTexts.add("优惠");
		tabTexts.add("我的");
		// Two icons per tab, unselected then selected, in the same order as mFras and tabTexts.
		int[] resIds = new int[]{
				R.drawable.icon_tab_home_no_select,
				R.drawable.icon_tab_home_select,

				R.drawable.icon_tab_store_no_select,
				R.drawable.icon_tab_store_select,

				R.drawable.icon_tab_buyer_show_not_select,
				R.drawable.icon_tab_buyer_show_select,

				R.drawable.icon_tab_privilege_no_select,
				R.drawable.icon_tab_privilege_select,

				R.drawable.icon_tab_user_no_select,
				R.drawable.icon_tab_user_select
		};

		mBottomTabView.setTabTextColor(getResources().getColor(R.color.main_tab_text_no_select));
		mBottomTabView.setTabSelectColor(getResources().getColor(R.color.main_tab_text_select));
		mBottomTabView.setTabBackgroundColor(getResources().getColor(R.color.main_tab_backgroud_color));

		tabDrawables = new ArrayList<Drawable>();
		for (int id : resIds) {
			tabDrawables.add(getResources().getDrawable(id));
		}
		mBottomTabView.addItemViews(tabTexts, mFras,
				tabDrawables);
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * For a logged-in user with a phone number, starts push. It broadcasts to the alarm receiver
	 * when the stored timestamp is more than five days old (432,000,000 ms, which fits in an int);
	 * a timestamp six days back gives about 518,400,000 ms and triggers it.
	 */
	private void refreshToken() {
		Member mMember = BaseApp.getUser_2();
		if (null != mMember && !TextUtils.isEmpty(mMember.getCellphone())) {
			PushManager.start(this);
			long last = mMember.getTimestamp();
			long now = System.currentTimeMillis();
			long sub = now - last; // 计算时间差 若大于5天就刷新
			long sub1 = 5 * 24 * 60 * 60 * 1000;
			if (sub > sub1) {
				Intent intent = new Intent(
						"com.elvator.velmerio.service.alarmreceiver");
				sendBroadcast(intent);
			}
		}
	}

	public void showRedPoint(int tabIndex, boolean isNewOrder) {
		// Does nothing while the tab view has not yet been created.
		if (mBottomTabView != null) {
			mBottomTabView.showRedPoint(tabIndex, isNewOrder);
		}
	}

	public void hideAllRedPoint(){
		if(mBottomTabView != null){
			mBottomTabView.hideAllRedPoint();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// ActManager first returns to this activity's level, then the new intent is handled.
		ActManager.getInstance().returnHome();
		dealIntent(intent);
	}

	/**
	 * Opens the url passed by a VIEW intent, or forwards the message of a
	 * go-home intent to the handler.
	 *
	 * @param intent
	 */
	private void dealIntent(Intent intent) {
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					Debug.debug(uri.toString());
					// Only the "url" query parameter is used. A blank one ends handling; otherwise
					// it is URL-decoded, passed through UrlUtils.getUrl with "host", and opened
					// natively.
					String tUrl = uri.getQueryParameter("url");
					if (EmptyUtils.isBlank(tUrl)) {
						return;
					}
					tUrl = URLDecoder.decode(tUrl);
					String url = UrlUtils.getUrl("host", tUrl);
					IntentUtils.startActByUrlFromNative(this, url);
				}
			} else if (action.equals("action_go_home")) {
				android.os.Message msg = android.os.Message.obtain();
				// The int extra becomes the message code; when it is missing, -1 falls to the
				// handler's default branch and nothing happens.
				msg.what = intent.getIntExtra("intent_key_what", -1);
				getHandler().sendMessage(msg);
			}
		}
	}

	public void showFirstTabAtOnce() {
		mBottomTabView.getViewPager().setCurrentItem(0, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHomeWebView != null) {
			mHomeWebView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHomeWebView != null) {
			mHomeWebView.onResume();
		}
		mIMConnection.tryConnectIM();
		PushManager.setHandler(getHandler());
		showRedPoint(4, PushManager.hasNewMessage());
		// Reselects the remembered tab without animation, which also restores the tab saved across
		// a recreation.
		mBottomTabView.getViewPager().setCurrentItem(
				mBottomTabView.getBeforeSelectedTabIndex(), false);
		// Retries the one-time popup, for a page that finished loading while the activity was
		// paused.
		showPopup();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the pager position is saved.
		outState.putInt(KEY_TAB_POSITION, mBottomTabView.getViewPager()
				.getCurrentItem());
	}

	@Override
	protected void onRestoreInstanceState(Bundle save) {
		int position = save.getInt(KEY_TAB_POSITION);
		// Set before super, so onResume, which runs after this, reselects the saved tab.
		mBottomTabView.setBeforeSelectedTabIndex(position);
		super.onRestoreInstanceState(save);
		Debug.warn("main activity onRestore, and tab = " + position);
	}

	public void changeCityRefresh() {
		changeCityRefreshFra();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case IntentUtils.INTENT_CODE_SELECT_CITY:
				if (resultCode == RESULT_OK) {
					getHandler().sendEmptyMessage(Constants.MSG_CODE_CHANGE_CITY_REFRESH);
				}
				break;
			case IntentUtils.INTENT_CODE_LOGIN_PUSH_LIST:
				if (resultCode == RESULT_OK) {
					// Makes sure the stored cookie is marked logged in, creating one if none is
					// stored, and saves only when the flag changes. Cookies are then re-applied,
					// the tabs refreshed and the push list opened.
					Cookie cookie = UserDao.getCookie(BaseApp.getContext());
					if (cookie == null) {
						cookie = new Cookie();
					}
					if (!cookie.getIsLogin()) {
						cookie.setIsLogin(true);
						UserDao.save(BaseApp.getContext(), cookie);
					}
					CookiesManager.addCookies();
					changeCityRefreshFra();
					IntentUtils.startPushListAct(this);
				}
				break;
		}
	}

	/**
	 * Calls isNeedRefresh on the home and store fragments. The coupon fragment is flagged only
	 * once its WebView exists, after cookies are re-added.
	 */
	public void changeCityRefreshFra() {
		if (mHomeFraNew != null) {
			mHomeFraNew.isNeedRefresh();
		}
		if (mStoreFra != null) {
			mStoreFra.isNeedRefresh();
		}
		if (mCouponFra != null && mCouponFra.getWebView() != null) {
			CookiesManager.addCookies();
			mCouponFra.setIsNeedRefresh(true);
		}
	}

	public WebFra getCouponFra() {
		return mCouponFra;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key event is consumed here, whether it is a press or a release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A visible popup is closed first. Otherwise a second press within 2000 ms of the
				// hint exits through ActManager, and a later press shows the hint again.
				if (mHomePopup.getVisibility() == View.VISIBLE) {
					mHomePopup.setVisibility(View.GONE);
				} else {
					if (System.currentTimeMillis() - mExitTime > 2000) {
						showShortToast("再按一次退出程序");
						mExitTime = System.currentTimeMillis();
					} else {
						ActManager.getInstance().exit();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
