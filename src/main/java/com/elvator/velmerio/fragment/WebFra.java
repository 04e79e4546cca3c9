/*
 * Hosts a pull-to-refresh WebView in a fragment base class, with a progress bar, a loading layout,
 * a no-network layout and a title bar, and exposes an `App` bridge object to page JavaScript under
 * the name "app". Subclasses supply `lazyUrlLoad`, which `onActivityCreated` calls once the views
 * are wired and any saved URL is restored. Native code calls back into the page through
 * `loadJsMethod`, which posts "javascript:name(param)" URLs on the WebView's thread. Title bar
 * changes and the Alipay result arrive as messages on `mHandler`. `weixinPay` and `alipay` send an
 * order request whose `MyPayCallback` either starts a WeChat or Alipay payment or opens the
 * order-finished page. `onDetach` and `onDestroy` cancel pending pay requests and blank the
 * WebView.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PayHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.OrderWeixinVo;
import com.elvator.velmerio.model.AppTitleInfo;
import com.elvator.velmerio.model.PayResult;
import com.elvator.velmerio.share.MediaType;
import com.elvator.velmerio.share.ShareBoard;
import com.elvator.velmerio.share.ShareContent;
import com.elvator.velmerio.share.SharePlatform;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.ScanHistoryDao;
import com.elvator.velmerio.storage.UpyunFtpConfigInfo;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.NetUtil;
import com.elvator.velmerio.widget.LoadingDialog;
import com.elvator.velmerio.widget.MyPullToRefreshWebView;
import com.elvator.velmerio.widget.MyWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebFra extends BaseFra implements View.OnClickListener {

	/**
	 * Template used by `loadJsMethod`: the first %s is the function name and the second is the
	 * argument list, so name "App.leftFling" with param "" becomes "javascript:App.leftFling()".
	 */
	private static final String JAVESCRIPT = "javascript:%s(%s)";
	/**
	 * Request code checked in `onActivityResult`; the scanned text arrives in the "result" extra.
	 */
	public static final int CODE_SCAN = 0x0100;
	/**
	 * Current page URL, normalised by `parseUrl` when set through `setUrl`. It is saved in
	 * `onSaveInstanceState`, restored in `onActivityCreated` and compared in
	 * `shouldOverrideUrlLoading` to decide whether a link stays in this WebView.
	 */
	public String mUrl;
	private ProgressBar mProgressBar;

	/**
	 * Message codes handled by `mHandler`; the public ones can be posted by other classes through
	 * `getHandler()`.
	 */
	private static final int MSG_CODE_ALIPAY_FLAG = 3;
	public static final int MSG_CODE_HIDE_LOADING_LAYOUT = 0;
	public static final int MSG_CODE_SET_TITLEBAR = 1;
	private Button mNoNetRetry;
	private View mNoNetView;
	private View mLoadingView;
	/**
	 * When non-empty, a back-key press inside the WebView runs this JavaScript and consumes the
	 * key. Both back fields survive instance-state saving.
	 */
	public String mBackJs;
	public String mBackJsEvent;
	public ImageView mTitleBarLeftBtnBack;
	public ImageView mTitleBarRightBtnMore;
	public TextView mTitleBarTitle;
	public TextView mTitleBarSubTitle;
	public TextView mTitleBarRightText;
	public ImageView mTitleBarTitleLeftImg;
	public ImageView mTitleBarTitleRightImg;
	public ImageView mTitleBarRightBtnShare;
	public ImageView mTitleBarRightBtnShoppingCart;
	/**
	 * Created lazily by `showLoading` and reused; it is separate from `mLoadingDialog`, which
	 * covers pay requests.
	 */
	private LoadingDialog mLoading;
	private GestureDetector mGestureDetector;
	private MyPullToRefreshWebView pullToRefreshWebView;
	private Activity mActivity;

	public static final int MSG_CODE_SET_TITLEBAR_ARROW = 2;
	/**
	 * Theme last applied by `setWebTitle`; `setTitleBarArrow` picks its arrow drawables from this
	 * value.
	 */
	private int mTitleBarTheme = App.APP_TITLE_THEME_DEFAULT;

	/**
	 * Called exactly once from `onActivityCreated`, after the WebView and layouts exist and saved
	 * state is restored, and before `iniDatas`.
	 */
	protected abstract void lazyUrlLoad();

	/**
	 * Share JSON stored by `initCustomShareJson` and used when the title bar share button is
	 * clicked.
	 */
	private String mCumstomShareJson;

	private IWXAPI mWxApi;

	/**
	 * Set when a login succeeds without a JavaScript callback; `onResume` consumes it by clearing
	 * it and reloading once.
	 */
	private boolean needRefresh;

	/**
	 * Set when the cart button opens the cart and reset on every `onResume`.
	 */
	private boolean isAddHistory = false;

	private LoadingDialog mLoadingDialog;
	private RequestHandle mWeixinPayHandle;
	/**
	 * Pay type of the most recent request; `MyPayCallback` reads the value current at response
	 * time, so a newer request changes how an older response is handled.
	 */
	private int mPayType;
	/**
	 * Gate for `alipay`: it is cleared when a request starts and set back to true on every path
	 * that ends without launching Alipay, and again when the Alipay result message arrives.
	 */
	private boolean mCanAlipay = true;
	private RequestHandle mAlipayRequestHandle;

	/**
	 * Touches `mTitleBarRightBtnShare`, so `initTitlebar` must have run first.
	 */
	public void initCustomShareJson(String data) {
		mCumstomShareJson = data;
		mTitleBarRightBtnShare.setVisibility(View.VISIBLE);
	}

	public IWXAPI getWXAPI() {
		return mWxApi;
	}

	/**
	 * A blank callback only marks the page for a reload on the next `onResume`; otherwise the
	 * page's own callback runs right away.
	 */
	public void onLoginSuccess(String js) {
		Debug.trace("WebFra", this + ",onLoginSucess , js:" + js);
		if (EmptyUtils.isBlank(js)) {
			setIsNeedRefresh(true);
			return;
		}
		loadJsMethod(js, null);
	}

	/**
	 * Uses the no-argument `Handler` constructor, so it is bound to the looper of the thread that
	 * creates the fragment. View changes requested from other threads, including the Alipay worker
	 * thread, are applied here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_HIDE_LOADING_LAYOUT:
				mLoadingView.setVisibility(View.GONE);
				break;
			case MSG_CODE_SET_TITLEBAR:
				// `msg.obj` must be an `AppTitleInfo` for this code.
				AppTitleInfo info = (AppTitleInfo) msg.obj;
				setWebTitle(info);
				break;
			case MSG_CODE_SET_TITLEBAR_ARROW:
				// `msg.obj` supplies the direction string; `setTitleBarArrow` lowercases it.
				String direction = msg.obj.toString();
				setTitleBarArrow(direction);
				break;
			case MSG_CODE_ALIPAY_FLAG: {
				// Re-enabled before the status is read, so any outcome permits another Alipay
				// attempt.
				mCanAlipay = true;
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success the current activity is closed and the order-finished page opens,
					// using the orderId put in the message bundle by the pay thread.
					ActManager.getInstance().popAct(getActivity());
					IntentUtils.startActByUrlFromNative(getActivity(), UrlUtils.getUrl("host", String.format(
							"purchase/orderFin.html?orderId=%s", msg.getData().getString("orderId"))));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showShortToast("正在处理中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						showShortToast("支付失败");
					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView proWebView, int progress) {
			// The bar shows only for partial progress while no pull-to-refresh spinner is active.
			// For example, progress 40 without refreshing shows the bar at 40, while 100, or any
			// value during a refresh, hides it.
			if (progress != 100 && !pullToRefreshWebView.isRefreshing()) {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(progress);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}

			super.onProgressChanged(proWebView, progress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (mActivity != null && view != null && title != null) {
				// Records the page title under the WebView's current URL in the scan history.
				ScanHistoryDao.saveTitle(mActivity, view.getUrl(), title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			Debug.trace("WebChromeClient", "onGeolocationPermissionsHidePrompt");
			super.onGeolocationPermissionsHidePrompt();
		}

	};

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Debug.trace("WebFra", WebFra.this + ",onPageStarted : " + url);

			// Map pages disable pull-to-refresh and all others pull from the top.
			// `setTitleBarArrow` and `disablePullToRefresh` can change this mode again later.
			if (UrlUtils.isMap(url)) {
				pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// Inside `NewMainTabAct` dialogs are kept across page loads; elsewhere each page start
			// clears those held by `DialogManager`.
			if (!(getActivity() instanceof NewMainTabAct)) {
				DialogManager.clearAll();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Debug.trace("onPageFinished url", WebFra.this + ",onPageFinished url:" + url);
			// Ends the pull spinner whether or not the load came from a refresh.
			pullToRefreshWebView.onRefreshComplete();
			// The cookie lookup only feeds a log line about whether cookies exist for this URL.
			CookieSyncManager.createInstance(BaseApp.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);
			Debug.trace("webview page cookie", "Cookies present = " + (CookieStr != null));
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// True tells the WebView not to load the link, so with no activity or no network the
			// navigation is simply dropped.
			boolean result = true;
			Debug.trace("WebFra", "是否加载？" + WebFra.this + "," + url);
			if (mActivity != null) {
				if (!NetUtil.canNetworkUseful(mActivity)) {
					showNoNetToast(mActivity);
				} else {
					// Any URL containing "tgRedirect=true", with optional spaces around "=", loads
					// in place. For example "…?a=1&tgRedirect=true" matches.
					Pattern pattern = Pattern.compile("\\s*tgRedirect\\s*=\\s*true");
					Matcher matcher = pattern.matcher(url);
					if (matcher.find()) {
						// Updating `mUrl` makes later reloads and URL comparisons target the new
						// page; returning false lets this WebView load it.
						setUrl(url);
						result = false;
					} else if (UrlUtils.isUrlEqual(url, getUrl())) {
						setUrl(url);
						result = false;
					} else {
						// Every other link opens in a new web activity, and the current page stays
						// unchanged.
						IntentUtils.startWebActFromWeb(mActivity, url);
						result = true;
					}
				}
			}

			return result;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Debug.trace("WebFra", WebFra.this + ",onReceivedSslError");
			// Every SSL error aborts that load through `handler.cancel()`.
			handler.cancel();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Debug.trace("WebFra", WebFra.this + ",onReceivedError errorCode:" + errorCode + ", description:"
					+ description + ",failingUrl" + failingUrl);
			// Any reported load error, whatever its code, replaces the page with the no-network
			// layout.
			showNoNetLayout();
		}
	};

	private View loadingBack;
	private Button loadingRetry;

	public WebFra() {
	}

	public WebFra(String url) {
		// A blank URL leaves `mUrl` null, so later loads return early until `setUrl` receives a
		// real URL.
		setUrl(url);
	}

	// 重新加载当前页面
	public void reloadUrl() {
		// Cookies are pushed before loading. A WebView that has never loaded anything (blank
		// `getUrl()`) gets `loadUrl(mUrl)`, because `reload()` would have no page to repeat.
		Debug.trace("WebFra", this + ",reload:" + mUrl);
		if (mWebView == null) {
			Debug.trace("WebFra", this + ",beginLoadUrl webview is null, return");
			return;
		}
		if (EmptyUtils.isBlank(mUrl)) {
			Debug.trace("WebFra", this + ",beginLoadUrl url is null, return");
			return;
		}
		CookiesManager.addCookies();
		if (NetUtil.canNetworkUseful(BaseApp.getContext())) {
			if (!EmptyUtils.isBlank(mWebView.getUrl())) {
				mWebView.reload();
			} else {
				mWebView.loadUrl(mUrl);
			}
		} else {
			showNoNetLayout();
		}
	}

	public void setUrl(String url) {
		// Blank input is ignored and the previous URL is kept.
		if (!EmptyUtils.isBlank(url)) {
			mUrl = parseUrl(url);
			Debug.trace("WebFra", this + ",setUrl:" + mUrl);
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public void beginLoadUrl() {
		// Always starts a fresh `loadUrl(mUrl)`. Before `initWebView` runs, `mWebView` is null and
		// this does nothing.
		Debug.trace("WebFra", this + ",////beginLoadUrl(), url:" + mUrl);
		if (mWebView == null) {
			Debug.trace("WebFra", "beginLoadUrl webview is null, return");
			return;
		}
		if (EmptyUtils.isBlank(mUrl)) {
			Debug.trace("WebFra", "beginLoadUrl url is null, return");
			return;
		}
		CookiesManager.addCookies();
		if (NetUtil.canNetworkUseful(BaseApp.getContext())) {
			mWebView.loadUrl(mUrl);
		} else {
			showNoNetLayout();
		}
	}

	protected View mContentView;
	private MyWebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the layout and title bar are set up here; the WebView and the loading and
		// no-network layouts are wired in `onActivityCreated`.
		setHasOptionsMenu(true);
		mContentView = inflater.inflate(R.layout.frag_web, null);
		initTitlebar(mContentView);
		return mContentView;
	}

	public void iniDatas() {
		// Until this runs, `getWXAPI()` returns null, and the WeChat pay branch in `MyPayCallback`
		// depends on it.
		mWxApi = WXAPIFactory.createWXAPI(mActivity, null);
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	public void onCustomShareBroad(String shareJson) {
		// Detail pages get the fitting board, which passes 4 to `ShareBoard`, and other pages get
		// the simple board with 2. `getUrl()` must be non-null.
		if (getUrl().contains(UrlUtils.getShiYiXiuDetails())) {
			showFittingDetailsShareBroad(shareJson);
		} else {
			showSimpleShareBoard(shareJson);
		}
	}

	private void showSimpleShareBoard(String shareJson) {
		final List<SharePlatform> platforms = initSimplePlatforms(shareJson);
		if (platforms != null) {
			ShareBoard shareBoard = new ShareBoard(getActivity(), platforms, 2);
			shareBoard.open();
		}
	}

	private void showFittingDetailsShareBroad(String json) {
		final List<SharePlatform> platforms = initFittingPlatforms(json);
		if (platforms != null) {
			ShareBoard shareBoard = new ShareBoard(getActivity(), platforms, 4);
			shareBoard.open();
		}
	}

	private List<SharePlatform> initSimplePlatforms(String json) {
		// Null JSON returns null, so no board opens. Otherwise it builds two platforms: WEIXIN
		// with title and subTitle, and WEIXIN_CIRCLE with friendTitle as both title and content.
		final List<SharePlatform> platforms;
		if (json == null) {
			platforms = null;
		} else {
			JSONObject j = JSON.parseObject(json);
			String imgUrl = j.getString("imgUrl");
			if (!imgUrl.startsWith("http://"))
				imgUrl = ImageUrlUtils.getImageUrl(imgUrl);
			String shareUrl = j.getString("url");
			String wxTitle = j.getString("title");
			String wxSubTitle = j.getString("subTitle");
			String wxCircleTitle = j.getString("friendTitle");
			platforms = new ArrayList<SharePlatform>();

			// wx weixin
			SharePlatform platformWX = new SharePlatform();

			ShareContent contentWX = new ShareContent();
			contentWX.setTitle(wxTitle);
			contentWX.setContent(wxSubTitle);

			contentWX.setImgUrl(imgUrl);

			contentWX.setUrl(shareUrl);
			platformWX.setShareMedia(MediaType.WEIXIN).setShareContent(contentWX);
			platforms.add(platformWX);

			// wx pyq
			SharePlatform platformWXC = new SharePlatform();

			ShareContent contentWXC = new ShareContent();
			contentWXC.setTitle(wxCircleTitle);
			contentWXC.setContent(wxCircleTitle);

			contentWXC.setImgUrl(imgUrl);

			contentWXC.setUrl(shareUrl);
			platformWXC.setShareMedia(MediaType.WEIXIN_CIRCLE).setShareContent(contentWXC);
			platforms.add(platformWXC);
		}
		return platforms;
	}

	private List<SharePlatform> initFittingPlatforms(String json) {
		// Builds six platforms in this order: WEIXIN_CIRCLE_SNAP, WEIXIN_SNAP, WEIXIN,
		// WEIXIN_CIRCLE, SINA and QQ. Here `imgUrl` always goes through `ImageUrlUtils`, unlike
		// the simple board.
		JSONObject j = JSON.parseObject(json);
		final String fittingShowImageURL = j.getString("fittingShowImageURL");
		final String fittingShowText = j.getString("fittingShowText");
		final String fittingShowClickURL = j.getString("fittingShowClickURL");
		final String fittingShowStoreName = j.getString("fittingShowStoreName");
		final String fittingShowCounterName = j.getString("fittingShowCounterName");
		final String shareUrl = j.getString("url");
		final String imgUrl = ImageUrlUtils.getImageUrl(j.getString("imgUrl"));

		final List<SharePlatform> platforms;
		platforms = new ArrayList<SharePlatform>();

		// 微信朋友圈纯图分享
		SharePlatform platformWX = new SharePlatform();
		ShareContent contentWX = new ShareContent();
		ShareContent.FittingContent fittingContent = new ShareContent.FittingContent();
		fittingContent.fittingShowImageURL = fittingShowImageURL;
		fittingContent.fittingShowText = fittingShowText;
		fittingContent.fittingShowClickURL = fittingShowClickURL;
		fittingContent.fittingShowStoreName = fittingShowStoreName;
		fittingContent.fittingShowCounterName = fittingShowCounterName;
		contentWX.setImgUrl(imgUrl);
		contentWX.setUrl(shareUrl);
		contentWX.setFittingContent(fittingContent);
		platformWX.setShareMedia(MediaType.WEIXIN_CIRCLE_SNAP).setShareContent(contentWX);
		platforms.add(platformWX);

		SharePlatform sp = new SharePlatform();
		// Reuses the `contentWX` object from the previous platform, so both snap platforms share
		// one `ShareContent`.
		sp.setShareMedia(MediaType.WEIXIN_SNAP).setShareContent(contentWX);
		platforms.add(sp);

		SharePlatform platformWxHyAndPyq = new SharePlatform();

		// Titles and texts for the last four platforms come from the stored config JSON, or from
		// `UpyunFtpConfigInfo`'s defaults when nothing is stored.
		String config = Preference.getString("key_ftp_config");
		UpyunFtpConfigInfo ftpConfigInfo;
		if (config != null) {
			ftpConfigInfo = JSON.parseObject(config, UpyunFtpConfigInfo.class);
		} else {
			ftpConfigInfo = UpyunFtpConfigInfo.getDefaultInfo();
		}
		platformWxHyAndPyq.setShareMedia(MediaType.WEIXIN).setShareContent(
				new ShareContent().setTitle(ftpConfigInfo.getChannel_wxhy().getTitle())
						.setContent(ftpConfigInfo.getChannel_wxhy().getContent()).setFittingContent(fittingContent)
						.setImgUrl(imgUrl).setUrl(shareUrl));
		platforms.add(platformWxHyAndPyq);

		// The variable is reused; the WEIXIN platform added above keeps its own object.
		platformWxHyAndPyq = new SharePlatform();
		platformWxHyAndPyq.setShareMedia(MediaType.WEIXIN_CIRCLE).setShareContent(
				new ShareContent().setTitle(ftpConfigInfo.getChannel_pyq().getTitle())
						.setContent(ftpConfigInfo.getChannel_pyq().getContent()).setFittingContent(fittingContent)
						.setImgUrl(imgUrl).setUrl(shareUrl));
		platforms.add(platformWxHyAndPyq);

		// 微博分享
		SharePlatform platformWB = new SharePlatform();
		platformWB.setShareMedia(MediaType.SINA).setShareContent(
				new ShareContent().setTitle(ftpConfigInfo.getChannel_wb().getTitle())
						.setContent(ftpConfigInfo.getChannel_wb().getContent()).setFittingContent(fittingContent)
						.setImgUrl(imgUrl).setUrl(shareUrl));
		platforms.add(platformWB);

		// QQ 分享
		SharePlatform platformQQ = new SharePlatform();
		platformQQ.setShareMedia(MediaType.QQ)
				.setShareContent(
						new ShareContent().setTitle(ftpConfigInfo.getChannel_qq().getTitle())
								.setContent(ftpConfigInfo.getChannel_qq().getContent())
								.setFittingContent(fittingContent).setImgUrl(imgUrl).setUrl(shareUrl));
		platforms.add(platformQQ);

		return platforms;
	}

	private void initWebView() {

		mLoadingDialog = new LoadingDialog(mActivity);
		mLoadingDialog.setMessage(R.string.loading);
		pullToRefreshWebView = (MyPullToRefreshWebView) mContentView.findViewById(R.id.webview);
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {

			@Override
			public void onRefresh(PullToRefreshBase<MyWebView> refreshView) {
				// Without a network the spinner is ended here; with one, `reloadUrl` loads the
				// page and `onPageFinished` ends the spinner.
				if (NetUtil.canNetworkUseful(BaseApp.getContext())) {
					// 请求
					reloadUrl();
				} else {
					showNoNetToast(BaseApp.getContext());
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				}
			}
		});
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.web_progress);

		mWebView = pullToRefreshWebView.getRefreshableView();
		WebSettings webSettings = mWebView.getSettings();
		// 设置 js是否可用
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		// The geolocation database is kept under the app's files directory.
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(mActivity.getFilesDir().getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		Debug.debug(webSettings.getUserAgentString());
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// `CookieManager` is a process-wide singleton, so accepting cookies here affects every
		// WebView in the app.
		CookieSyncManager.createInstance(BaseApp.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		boolean flag = true;
		cookieManager.setAcceptCookie(flag);

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.requestFocus();
		// Consuming long clicks suppresses the WebView's default long-press handling. Only URLs
		// containing the fitting-show path keep it, and the check runs once, against the URL at
		// setup time.
		if (mUrl == null || !mUrl.contains(UrlUtils.getFittingShow())) {
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.setWebViewClient(mWebViewClient);

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only ACTION_DOWN is considered, so the JavaScript runs once per press rather
				// than twice.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return result;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK && !EmptyUtils.isEmpty(mBackJs)) {
					Debug.trace("WebFra", "WebFra mWebView keycode_back loadjsmethod:" + mBackJs
							+ ",return true");
					loadJsMethod(mBackJs, null);
					return true;
				}

				// Returning false lets the activity handle keys, including back when `mBackJs` is
				// empty.
				return false;
			}

		});

		// The bridge object receives this fragment and is exposed to page JavaScript as the global
		// "app".
		mWebView.addJavascriptInterface(new App(this), "app");
	}

	private void initLoadingLayout() {
		mLoadingView = mContentView.findViewById(R.id.web_loading_layout);
		loadingBack = mLoadingView.findViewById(R.id.loading_layout_titlebar_back);
		loadingBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading layout's back button steps back through the WebView history, not the
				// activity stack.
				mWebView.goBack();
			}
		});
		loadingRetry = (Button) mLoadingView.findViewById(R.id.loading_layout_retry);
		loadingRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtil.canNetworkUseful(mActivity)) {
					reloadUrl();
				} else {
					showNoNetToast(mActivity);
				}
			}
		});
	}

	private String parseUrl(String url) {
		String newUrl;
		if (url == null) {
			newUrl = url;
		} else {
			newUrl = url.trim();
			if (newUrl.startsWith("https://")) {
				// Don't modify https url.
			} else {
				newUrl = newUrl.replace("http://shop.example", "http://m.shop.example");
				if (!newUrl.startsWith("http://")) {
					newUrl = "http://" + newUrl;
				}
			}
		}
		return newUrl;
	}

	private void initNoNetLayout() {
		mNoNetView = mContentView.findViewById(R.id.no_net_layout);
		mNoNetRetry = (Button) mNoNetView.findViewById(R.id.no_net_retry);
		mNoNetRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.canNetworkUseful(mActivity)) {
					showNoNetToast(mActivity);
				} else {
					// Only a null URL takes the `beginLoadUrl` path; any non-null URL goes through
					// `reloadUrl`.
					if (getUrl() == null && EmptyUtils.isEmpty(getUrl())) {
						beginLoadUrl();
					} else {
						reloadUrl();
					}
					// The WebView is shown as soon as the load starts; a failing load switches
					// back through `onReceivedError`.
					showWebView();
				}
			}
		});
	}

	private void showNoNetLayout() {
		// Does nothing when `mActivity` is null, which is the case after `onDetach` clears it.
		if (mActivity == null) {
			return;
		}
		if (mNoNetView != null) {
			mNoNetView.setVisibility(View.VISIBLE);
		}
		if (pullToRefreshWebView != null) {
			pullToRefreshWebView.setVisibility(View.GONE);
		}
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	private void showWebView() {
		// No null checks, so `initLoadingLayout` and `initNoNetLayout` must already have run.
		mNoNetView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		pullToRefreshWebView.setVisibility(View.VISIBLE);
	}

	private void initGesture() {
		mGestureDetector = new GestureDetector(mActivity, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when it is mostly horizontal and faster than 200 px/s on X.
				// For example, dx=300, dy=50 and vx=-800 triggers leftFling, while vx=150 triggers
				// nothing.
				float x = e2.getX() - e1.getX();
				float y = e2.getY() - e1.getY();
				boolean result = false;
				if (Math.abs(x) > Math.abs(y) && Math.abs(velocityX) > 200) {
					if (velocityX > 0) {
						result = true;
						loadJsMethod("App.rightFling", "");
					} else {
						result = true;
						loadJsMethod("App.leftFling", "");
					}
				}
				return result;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes every event on to the WebView, so scrolling and taps
				// still work while flings are detected.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	public static void showNoNetToast(Context ctx) {
		// Static, so the static helpers and callbacks can use it with any context.
		DialogManager.showNoticeDialog(ctx, ctx.getString(R.string.error_network), DialogManager.LENGTH_LONG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The photo-picker case has no `break`, but falling into `default` only breaks, so the
		// checks below still run.
		case IntentUtils.INTENT_REQUEST_MINE_HEAD_SETTING_PHOTO_PICKER: {
			if (resultCode == Activity.RESULT_OK) {
				reloadUrl();
			}
		}
		default:
			break;
		}

		if (requestCode == WebFra.CODE_SCAN && data != null) {
			String result = data.getStringExtra("result");
			if (!TextUtils.isEmpty(result)) {
				// 本页带有app接口，只加载本站的http(s)页面；其他内容按页面内链接打开
				if (URLUtil.isNetworkUrl(result) && UrlUtils.isVelmerio(result)) {
					mWebView.clearHistory();
					mWebView.loadUrl(result);
				} else {
					IntentUtils.startWebActFromWeb(mActivity, result);
				}
			}
		} else if ((requestCode == 8)
				&& data != null) {
			String js = data.getStringExtra("intent.key.login.js");
			if (resultCode == Activity.RESULT_OK) {
				// 登录成功
				onLoginSuccess(js);
			}
		}
	}

	public MyWebView getWebView() {
		return mWebView;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void disablePullToRefresh(boolean isDisable) {
		// Has no effect before `initWebView` creates the pull view.
		if (pullToRefreshWebView != null) {
			if (isDisable) {
				pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	public void loadJsMethod(final String method, final String param) {
		// Posting to the WebView runs the call on the UI thread, which matters when the caller is
		// a JavaScript-bridge method on a background thread. The null check is repeated inside
		// because teardown can null `mWebView` between posting and running.
		if (EmptyUtils.isEmpty(method) || mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null) {
					// Callers pass names with or without "()"; the format adds the call itself.
					String name = method.endsWith("()") ? method.substring(0, method.length() - 2) : method;
					mWebView.loadUrl(String.format(JAVESCRIPT, name, EmptyUtils.isEmpty(param) ? "" : param));
				}
			}
		});
	}

	@Override
	protected void showLoading(Context ctx) {
		// One dialog per fragment, built with the first context passed in.
		if (mLoading == null) {
			mLoading = new LoadingDialog(ctx);
		}
		mLoading.show();
	}

	@Override
	protected void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	public View getNoNetView() {
		return mNoNetView;
	}

	public void setAppStateText(final String text) {
		// Acts only on fitting-show-interest pages, on the UI thread through `mActivity`, so it
		// needs an attached fragment. The text replaces the more button.
		if (getUrl().contains(UrlUtils.getFittingShowInterest())) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mTitleBarRightText.setText(text);
					mTitleBarRightText.setVisibility(View.VISIBLE);
					mTitleBarRightBtnMore.setVisibility(View.GONE);
				}
			});
		}
	}

	public void showShareDialog(String data) {
		showSimpleShareBoard(data);
	}

	private void onDestroyClaerData() {
		// Called from both `onDetach` and `onDestroy`. After the first call `mWebView` is null, so
		// only the handle cancels repeat.
		if (mWeixinPayHandle != null) {
			mWeixinPayHandle.cancel(true);
		}
		if (mAlipayRequestHandle != null) {
			mAlipayRequestHandle.cancel(true);
		}
		if (mWebView != null) {
			Debug.trace("WebFra", this + ">>>>>>>>>> shutdown webview !,url:" + mWebView.getUrl());

			// Loads a blank page, then stops, clears the in-memory cache (false keeps disk files),
			// history, form data and SSL choices, and pauses.
			mWebView.loadUrl("about:blank");
			mWebView.stopLoading();
			mWebView.clearCache(false);
			mWebView.clearHistory();
			mWebView.clearFormData();
			mWebView.clearMatches();
			mWebView.clearSslPreferences();

			mWebView.clearFocus();
			mWebView.onPause();

			// Nulling the field turns later `loadJsMethod`, `reloadUrl` and `beginLoadUrl` calls
			// into no-ops.
			mWebView = null;
		}
	}

	public void setAddHistory(boolean flag) {
		isAddHistory = flag;
	}

	public boolean isAddHistory() {
		return isAddHistory;
	}

	public void weixinPay(String orderId, String info, String method) throws Exception {
		try {
			// Does nothing while an earlier request is still running. `orderId` and `method` must
			// be integer strings, and a parse failure is rethrown to the caller.
			if (mWeixinPayHandle == null || mWeixinPayHandle.isFinished()) {
				mPayType = Integer.parseInt(method);
				RequestParams params = new RequestParams();

				params.put("orderId", Integer.parseInt(orderId));
				params.put("type", Integer.parseInt(method));
				// Needs a logged-in member, because the token goes with the request.
				Member member = BaseApp.getUser_2();
				mWeixinPayHandle = PayHttpDao.weixinPay(mActivity, params, member.getToken(), new MyPayCallback(orderId));
				if (!mActivity.isFinishing() && !mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Keeps the orderId so that the Alipay result message and the order-finished URL can use it.
	 */
	class MyPayCallback implements BaseHttpRequestDao.HttpResponseInterface {

		private String orderId;

		public MyPayCallback(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void onHttpSuccess(int requestCode, Object obj) {
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_WEIXIN_PAY:
				// Dismisses the loading dialog before any branch, so it closes on every successful
				// response.
				loadFinish();
				OrderWeixinVo info = (OrderWeixinVo) obj;
				if (info.success) {
					if (info.data != null) {
						if (info.data.needPay) {
							// Type 9 builds a WeChat `PayReq` from the server parameters and sends
							// it through the API registered in `iniDatas`; null params do nothing.
							if (mPayType == 9) {
								OrderWeixinVo.Data.Params params = info.data.params;
								if (params != null) {
									PayReq request = new PayReq();
									request.appId = params.appId;
									request.partnerId = params.partnerid;
									request.prepayId = params.prepayid;
									request.packageValue = params.packageValue;
									request.nonceStr = params.noncestr;
									request.timeStamp = params.timeStamp;
									request.sign = params.sign;
									getWXAPI().sendReq(request);
								}
							} else if (mPayType == 11) {
								if (!EmptyUtils.isEmpty(info.data.respReserved)) {
									final String respReserved = info.data.respReserved;
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											PayTask alipay = new PayTask(mActivity);
											String result = alipay.pay(respReserved, true);
											Message msg = new Message();
											msg.what = WebFra.MSG_CODE_ALIPAY_FLAG;
											msg.obj = result;
											Bundle data = new Bundle();
											data.putString("orderId", orderId);
											msg.setData(data);
											mHandler.sendMessage(msg);
										}
									};

									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else {
									if (mPayType == 11) {
										mCanAlipay = true;
									}
								}
							}
						} else {
							ActManager.getInstance().popAct(getActivity());
							IntentUtils.startActByUrlFromNative(getActivity(),
									UrlUtils.getUrl("host", String.format("purchase/orderFin.html?orderId=%s", orderId)));
						}
					} else {
						if (mPayType == 11) {
							mCanAlipay = true;
						}
					}
				} else {
					// A server failure shows its message when one is present and unlocks Alipay
					// for type 11.
					if (!TextUtils.isEmpty(info.message)) {
						showShortToast(info.message);
					}
					if (mPayType == 11) {
						mCanAlipay = true;
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onHttpFailure(int requestCode, Throwable error) {
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_WEIXIN_PAY:
				// Failures close the dialog, unlock Alipay for type 11, report the error to Umeng
				// and show a network toast.
				loadFinish();
				if (mPayType == 11) {
					mCanAlipay = true;
				}
				break;

			default:
				break;
			}
			reportError(error);
			showLongToast(R.string.error_network);
			Log.e("", "", error);
		}

	}

	private void loadFinish() {
		mLoadingDialog.dismiss();
	}

	public void reportError(String msg, Throwable throwable) {
		// A throwable alone is reported as an error object and a message alone as text. Otherwise
		// the message, CRLF and the stack trace are joined into one text report.
		if (TextUtils.isEmpty(msg) && throwable != null) {
			MobclickAgent.reportError(mActivity, throwable);
		} else if (!TextUtils.isEmpty(msg) && throwable == null) {
			MobclickAgent.reportError(mActivity, msg);
		} else {
			StringBuilder message = new StringBuilder(msg);
			message.append("\r\n");
			message.append(Log.getStackTraceString(throwable));
			MobclickAgent.reportError(mActivity, message.toString());
		}
	}

	public static void loadJsMethod(WebFra fra, String method) {
		loadJsMethod(fra, method, null);
	}

	public static void loadJsMethod(WebFra fra, String method, String param) {
		// Ignores a null fragment, and unlike the instance method it also rejects whitespace-only
		// names.
		if (fra == null || EmptyUtils.isBlank(method)) {
			return;
		}
		Debug.trace("WebFra", "load js method:" + method + ", param:" + param);
		fra.loadJsMethod(method, param);
	}

	public static void stopLoading(WebFra fra) {
		// Null-safe for a missing fragment or a torn-down WebView.
		if (fra == null || fra.mWebView == null) {
			return;
		}
		fra.mWebView.stopLoading();
	}

	public void reportError(String msg) {
		reportError(msg, null);
	}

	public void reportError(Throwable throwable) {
		reportError(null, throwable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.trace("WebFra", this + ",WebFra onCreate: url" + mUrl);
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setIsNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// `initWebView` must come first, because `initGesture` attaches to `mWebView` and the
		// layout setups read `mContentView`.
		initWebView();
		initGesture();
		initLoadingLayout();
		initNoNetLayout();
		mActivity = getActivity();
		if (savedInstanceState != null) {
			mBackJs = savedInstanceState.getString("mBackJs");
			mBackJsEvent = savedInstanceState.getString("mBackJsEvent");
			// A restored URL replaces the one given to the constructor before `lazyUrlLoad` runs,
			// so the saved page is the one loaded.
			mUrl = savedInstanceState.getString("mUrl");
			Debug.trace("WebFra", "WebFra onActivityCreated, restore status: url " + mUrl);
		}
		lazyUrlLoad();
		iniDatas();
		Debug.trace("WebFra", this + ",WebFra onActivityCreated: url " + mUrl);

	}

	@Override
	public void onStart() {
		super.onStart();
		Debug.trace("WebFra", this + ",WebFra onStart: url" + mUrl);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
		Debug.trace("WebFra", this + ",WebFra onPause: url" + mUrl);
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.trace("WebFra", this + ",WebFra onStop: url" + mUrl);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Debug.trace("WebFra", this + ",WebFra onDestroyView: url" + mUrl);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Debug.trace("WebFra", this + ",WebFra onAttach: url" + mUrl);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		// Teardown runs before `super.onDetach()` while `mActivity` is still set.
		onDestroyClaerData();
		super.onDetach();
		Debug.trace("WebFra", this + ",WebFra onDetach: url" + mUrl);
		mActivity = null;
	}

	@Override
	public void onResume() {
		// A pending refresh reloads the page once; otherwise the page's view-tracking function is
		// called.
		if (mWebView != null) {
			mWebView.onResume();
			if (isNeedRefresh()) {
				Debug.trace("WebFra", "!!!!! onResume reloadUrl");
				setIsNeedRefresh(false);
				reloadUrl();
			} else {
				// 统计当前页面pv
				loadJsMethod(this, "window.App.tgTrackPage()");
			}
		}
		isAddHistory = false;
		super.onResume();
		Debug.trace("WebFra", this + ",WebFra onResume: url" + mUrl);
	}

	@Override
	public void onDestroy() {
		onDestroyClaerData();
		super.onDestroy();
		Debug.trace("WebFra", this + ",WebFra onDestroy: url" + mUrl);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three values are restored in `onActivityCreated`.
		outState.putString("mBackJs", mBackJs);
		outState.putString("mBackJsEvent", mBackJsEvent);
		outState.putString("mUrl", mUrl);
		super.onSaveInstanceState(outState);
		Debug.trace("WebFra", this + ",WebFra onSaveInstanceState, save status: url " + mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_titlebar_left_btn_back:
			// Back is delegated to `WebAct.back` only when the host is a `WebAct`; other hosts
			// ignore it.
			if (getActivity() != null && getActivity() instanceof WebAct) {
				((WebAct) getActivity()).back(WebFra.this);
			}
			break;
		case R.id.web_titlebar_right_btn_shoppingcart:
			String shopingCartUrl = UrlUtils.getCartUrl();
			JSONArray statis = PvStatisDao.getScpByUrlFromMap(mUrl);
			// Click statistics are logged only when the current URL's entry has at least two
			// non-null values.
			if (statis != null && statis.size() >= 2 && statis.get(0) != null && statis.get(1) != null) {
				Utils.clickStaticsFor(WebAct.class, statis.get(0).toString(), statis.get(1).toString(), "mr", "tscar");
			}
			isAddHistory = true;
			// Without a user the cart opens through login first; `INTENT_REQUEST_CODE_LOGIN_WEB`
			// carries the request.
			if (BaseApp.getUser_2() == null) {
				IntentUtils.startActAfterLogin(getActivity(), "url", shopingCartUrl, IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB);
			} else {
				IntentUtils.startActByUrlFromNative(getActivity(), shopingCartUrl);
			}
			break;
		case R.id.web_titlebar_right_btn_share:
			onCustomShareBroad(mCumstomShareJson);
			break;
		case R.id.web_titlebar_right_btn_more:
			loadJsMethod("window.App.headerMenuEvent()", null);
			break;
		case R.id.web_titlebar_right_text:
			if (getUrl().contains(UrlUtils.getFittingShowInterest())) {
				loadJsMethod("window.App.changeState()", null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitlebar(View v) {
		// Called from `onCreateView`, so these views exist before `initWebView` runs.
		mTitleBarLeftBtnBack = (ImageView) v.findViewById(R.id.web_titlebar_left_btn_back);
		mTitleBarLeftBtnBack.setOnClickListener(this);
		mTitleBarRightBtnMore = (ImageView) v.findViewById(R.id.web_titlebar_right_btn_more);
		mTitleBarRightBtnMore.setOnClickListener(this);
		mTitleBarRightBtnShare = (ImageView) v.findViewById(R.id.web_titlebar_right_btn_share);
		mTitleBarRightBtnShare.setOnClickListener(this);
		mTitleBarRightBtnShoppingCart = (ImageView) v.findViewById(R.id.web_titlebar_right_btn_shoppingcart);
		mTitleBarRightBtnShoppingCart.setOnClickListener(this);
		mTitleBarTitleLeftImg = (ImageView) v.findViewById(R.id.web_titlebar_title_left_img);
		mTitleBarTitleRightImg = (ImageView) v.findViewById(R.id.web_titlebar_title_right_img);
		mTitleBarTitle = (TextView) v.findViewById(R.id.web_titlebar_title);
		mTitleBarSubTitle = (TextView) v.findViewById(R.id.web_titlebar_subtitle);
		mTitleBarRightText = (TextView) v.findViewById(R.id.web_titlebar_right_text);	
		mTitleBarRightText.setOnClickListener(this);

		// Off-site pages get a fixed title; `setWebTitle` applies the same rule again later.
		if (!TextUtils.isEmpty(mUrl) && !UrlUtils.isVelmerio(mUrl)) {
			setTitleBarTitle("示例网");
		}
	}
	
	/**
	 * 右手边菜单按钮
	 */
	public void initTitleBarRightBtns() {
		// An empty URL leaves every button as it is. The more button is hidden on fitting-module
		// pages, except the main fitting-show page and detail pages, and the cart follows
		// `shouldDisplayCart`.
		if (!TextUtils.isEmpty(mUrl)) {
			if (mUrl.contains(UrlUtils.getFittingShowInterest())) {
				mTitleBarRightText.setText("编辑");
				mTitleBarRightText.setVisibility(View.VISIBLE);
			}
			if (UrlUtils.isFittingShowModuleUrl(mUrl) && !mUrl.contains(UrlUtils.getFittingShow())
					&& !mUrl.contains(UrlUtils.getShiYiXiuDetails())) {
				mTitleBarRightBtnMore.setVisibility(View.GONE);
			} else {
				mTitleBarRightBtnMore.setVisibility(View.VISIBLE);
			}
			
			if (UrlUtils.shouldDisplayCart(mUrl)) {
				mTitleBarRightBtnShoppingCart.setVisibility(View.VISIBLE);
			} else {
				mTitleBarRightBtnShoppingCart.setVisibility(View.GONE);
			}
		}
	}
	
	public void initTitleBarLeftBtns() {
	}

	public void setWebTitle(AppTitleInfo titleInfo) {
		// Page-supplied title info applies only to site URLs. The theme is stored first because
		// `initTitleBarTitleRightImg` calls `setTitleBarArrow`, which reads `mTitleBarTheme`.
		if (!TextUtils.isEmpty(mUrl) && !UrlUtils.isVelmerio(mUrl)) {
			setTitleBarTitle("示例网");
		} else if (titleInfo != null) {
			mTitleBarTheme = titleInfo.theme;
			setTitleBarTitle(titleInfo.title);
			setTitleBarTitleColor(titleInfo.theme);
			setTitleBarSubTitle(titleInfo.subTitle, titleInfo.theme);
			initTitleBarTitleLeftImg(titleInfo.theme);
			initTitleBarTitleRightImg(titleInfo.theme);
			initTitleBarRightBtns();
			initTitleBarLeftBtns();
		}
	}

	public void setTitleBarTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mTitleBarTitle.setText(title);
		}
	}

	public void setTitleBarTitleColor(int theme) {
		// The theme picks a base colour, and the URL checks below override it. The fitting-module
		// check runs last, so it wins when both URL checks match.
		switch (theme) {
		case App.APP_TITLE_THEME_LOCATION_TITLE_ARROW:
			mTitleBarTitle.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_green_color));
			break;
		case App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW: {
			mTitleBarTitle.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_fitting_color));
			break;
		}
		default:
			mTitleBarTitle.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_defult_color));
			break;

		}

		if (!TextUtils.isEmpty(mUrl)) {
			if (UrlUtils.isUrlEqual(mUrl, UrlUtils.getCrossBorderIndex())) {
				mTitleBarTitle
						.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_crossborder_color));
			}
			if (UrlUtils.isFittingShowModuleUrl(mUrl)) {
				mTitleBarTitle.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_fitting_color));
			}
		}
	}

	public void setTitleBarSubTitle(String subTitle, int theme) {
		// Only the subtitle-arrow theme keeps a subtitle, and a null subtitle leaves the previous
		// text in place; every other theme clears it.
		switch (theme) {
		case App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW: {
			if (subTitle != null) {
				mTitleBarSubTitle.setText(subTitle);
			}
			break;
		}
		default:
			mTitleBarSubTitle.setText("");
			break;
		}
	}

	public void initTitleBarTitleLeftImg(int theme) {
		switch (theme) {
		case App.APP_TITLE_THEME_LOCATION_TITLE_ARROW: {
			mTitleBarTitleLeftImg.setImageResource(R.drawable.top_icon_arrow_location);
			mTitleBarTitleLeftImg.setVisibility(View.VISIBLE);
			break;
		}
		default:
			mTitleBarTitleLeftImg.setVisibility(View.GONE);
			break;
		}
	}

	public void initTitleBarTitleRightImg(int theme) {
		// `setTitleBarArrow(null)` resets the arrow to its down state and re-enables
		// pull-to-refresh before the click handler is attached.
		switch (theme) {
		case App.APP_TITLE_THEME_LOCATION_TITLE_ARROW: {
			setTitleBarArrow(null);
			mTitleBarTitleRightImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadJsMethod("App.headStoreEvent()", null);
				}
			});
			mTitleBarTitleRightImg.setVisibility(View.VISIBLE);
			break;
		}
		case App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW:
		case App.APP_TITLE_THEME_TITLE_ARROW: {
			setTitleBarArrow(null);
			mTitleBarTitleRightImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadJsMethod("App.toggleDropList()", null);
				}
			});
			mTitleBarTitleRightImg.setVisibility(View.VISIBLE);
			break;
		}
		default:
			mTitleBarTitleRightImg.setVisibility(View.GONE);
			break;
		}
	}

	public void setTitleBarArrow(String direction) {
		// Null, empty, "bottom" or "down" (any case) means down; "top" or "up" means up; anything
		// else is neither and leaves the image unchanged. For example, "UP" sets the up drawable
		// and disables pull-to-refresh.
		if (direction != null) {
			direction = direction.toLowerCase();
		}
		boolean down = false;
		boolean up = false;
		if (TextUtils.isEmpty(direction) || direction.equals("bottom") || direction.equals("down")) {
			down = true;
		}
		if (!TextUtils.isEmpty(direction) && (direction.equals("top") || direction.equals("up"))) {
			up = true;
		}
		disablePullToRefresh(!down);
		switch (mTitleBarTheme) {
		case App.APP_TITLE_THEME_LOCATION_TITLE_ARROW:
			if (down) {
				mTitleBarTitleRightImg.setImageResource(R.drawable.top_icon_arrow_down);
			} else if (up) {
				mTitleBarTitleRightImg.setImageResource(R.drawable.top_icon_arrow_up);
			}
			break;
		case App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW: {
			if (down) {
				mTitleBarTitleRightImg.setImageResource(R.drawable.top_icon_nav_show_arrow_down);
			} else if (up) {
				mTitleBarTitleRightImg.setImageResource(R.drawable.top_icon_nav_show_arrow_up);
			}
			break;
		}
		// This theme has no up drawable, so "up" keeps the current image.
		case App.APP_TITLE_THEME_TITLE_ARROW: {
			if (down) {
				mTitleBarTitleRightImg.setImageResource(R.drawable.top_icon_arrow);
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 显示右边more按钮
	 * 
	 * @param show
	 */
	public void showTitleBarLeftMoreBtn(boolean show) {
		// Toggles `mTitleBarRightBtnMore`.
		mTitleBarRightBtnMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void alipay(int payType, String orderId) {
		// Both the flag and an unfinished handle block a new request. If the handle is still
		// running while the flag is true, nothing happens and the flag stays true.
		if (!mCanAlipay) {
			return;
		}
		if (mAlipayRequestHandle == null || mAlipayRequestHandle.isFinished()) {
			mCanAlipay = false;
			mPayType = payType;
			RequestParams params = new RequestParams();

			// `orderId` must be an integer string. The request goes to the same
			// `PayHttpDao.weixinPay` endpoint with the given type, and the result is handled by
			// `MyPayCallback`.
			params.put("orderId", Integer.parseInt(orderId));
			params.put("type", payType);
			Member member = BaseApp.getUser_2();
			mAlipayRequestHandle = PayHttpDao.weixinPay(mActivity, params, member.getToken(), new MyPayCallback(orderId));
			if (!mActivity.isFinishing() && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
	}

}
