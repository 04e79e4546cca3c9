/*
 * Shows the logged-in user's fitting-room photos in a pull-to-refresh list, loaded from the server
 * ten items per page, and lets a row be deleted, bought through a pre-order request, or shared.
 * Row actions arrive as FittingHandler messages that carry a list position and are routed to the
 * delete dialog, the pre-order request or the share board. Every HTTP result returns through
 * onHttpSuccess or onHttpFailure and is told apart by its request code. The static mNeedLoadData
 * flag and the last seen user id decide whether onResume reloads the list. A WebView popup loads a
 * URL stored in preferences and appears only after the page reports that it has finished loading.
 */
package com.elvator.velmerio.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.FittingRoomAdapter;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.JavaScriptInterface;
import com.elvator.velmerio.common.MyHandler;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.FittingRoomDataHttpReq;
import com.elvator.velmerio.http.ProductDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.FittingRoomVo;
import com.elvator.velmerio.json.PreOrderVo;
import com.elvator.velmerio.share.MediaType;
import com.elvator.velmerio.share.ShareBoard;
import com.elvator.velmerio.share.ShareContent;
import com.elvator.velmerio.share.SharePlatform;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UpyunFtpConfigInfo;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.DpToPxUtil;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.NetUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for its own views and as the response callback for every request it
 * starts, so each result has to be dispatched by request code.
 */
public class FittingRoomAct extends BaseAct implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {
    /**
     * Message codes handled by FittingHandler. For delete, buy and share, arg1 carries the adapter
     * position; for share, obj also carries the bitmap to attach.
     */
    private static final int MESSAGE_REQUEST_DATA = 100;
    public static final int MESSAGE_DELETE_DATA = 101;
    public static final int MESSAGE_BUY = 102;
    public static final int MESSAGE_SHARE = 103;
    /**
     * Start value of mLastLoginUserId. As long as no user has this id, the first logged-in user
     * seen counts as a user change, which clears the list and marks it for loading.
     */
    private static final long INIT_LAST_LOGIN_ID = -1;
    /**
     * 需要加载，或者数据需要更新了
     */
    private static boolean mNeedLoadData = true;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private View mEmptyLayout;
    private View mEmptyCaseTakePhoto;//空数据中的拍照上传
    private View mContentView;
    private View mLoginLayout;
    private View mLoginView;
    private View mTakePhotoView;//顶部的拍照上传
    private View mPhotoShootView, mFittingPopup;//试衣间图片浮层
    private WebView mFittingWebView;//试衣间图片浮层
    private FittingHandler mHandler;
    private FittingRoomAdapter mAdapter;
    /**
     * Latest list or delete request. A new list request is skipped while this one is unfinished,
     * and both the loading dialog's cancel listener and onDestroy cancel it.
     */
    private RequestHandle mRequestHandle;
    /**
     * Backing data for the list. The adapter is built over mData.data, and every change made to
     * mData here is followed by notifyDataSetChanged.
     */
    private FittingRoomVo mData = new FittingRoomVo();
    private LoadingDialog mLoadingDialog;
    /**
     * Adapter position picked for deletion, taken from MESSAGE_DELETE_DATA arg1. It is read again
     * when the dialog is confirmed and after the server confirms the delete, so it must still
     * point at the same row by then. It is -1 until the first delete message.
     */
    public int mDeletePosition = -1;
    /**
     * Store id of the item last passed to preOrder. The pre-order page URL takes storeId from this
     * field, not from the response.
     */
    private long mBuyStoreId = -1;
    private long mLastLoginUserId = INIT_LAST_LOGIN_ID;
    /**
     * Written only through setPageOver for the popup type. showPopup reveals the popup only while
     * this is true.
     */
    private boolean mIsFittingUrlLoadFinish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_fittingroom_tab);
        // getViews must run before initData, because initData needs mListView and mFittingPopup.
        // setListeners runs last because it wires views that getViews looks up.
        getViews();
        iniViews();
        initData(savedInstanceState);
        setListeners();
    }
    @Override public void getViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Both pull directions are enabled at first. onRequestListSuccess narrows this to
        // pull-from-start once a page comes back short.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();
        mLoginLayout = findViewById(R.id.login_layout);
        mLoginView = findViewById(R.id.login);
        mContentView = findViewById(R.id.content);
        mTakePhotoView = findViewById(R.id.take_photo);
        mPhotoShootView = findViewById(R.id.photo_shoot);
        mFittingPopup = findViewById(R.id.popup_fitting);
        mFittingWebView = (WebView) mFittingPopup.findViewById(R.id.webview);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        // Inflated with no parent. It is attached only through setEmptyView when the list has no
        // items.
        mEmptyLayout = LayoutInflater.from(this).inflate(R.layout.fittingroom_empty, null);
        mEmptyCaseTakePhoto = mEmptyLayout.findViewById(R.id.empty_case_take_photo);

    }
    private void initData(Bundle savedInstanceState) {
        // The handler is created first because the adapter constructor takes it.
        mHandler = new FittingHandler(this);
        mAdapter = new FittingRoomAdapter(this, mHandler, mData.data);
        mListView.setAdapter(mAdapter);
        setTitle("试衣间");
        FittingPhotosManager.initPhotosCache(this);
        // Forced to true on every creation, so the first onResume loads the list even if an
        // earlier instance left the static flag false.
        mNeedLoadData = true;
        initWebView(mFittingPopup, mFittingWebView, JavaScriptInterface.TYPE_FITTING_POPUP);
        // The popup page is loaded now only when a URL is stored. It becomes visible later, in
        // showPopup, after the page reports that loading is done.
        if (!TextUtils.isEmpty(Preference.getString("fitting_popup_url"))) {
            String url = Preference.getString("fitting_popup_url");
            loadPopupUrl(mFittingWebView, url);
        }
    }
    /**
     * Dispatches each message to the activity passed in as reference, using the codes declared at
     * the top of the class.
     */
    private static class FittingHandler extends MyHandler<FittingRoomAct> {
        public FittingHandler(FittingRoomAct reference) {
            super(reference);
        }
        @Override protected void handleMessage(FittingRoomAct reference, Message msg) {
            switch (msg.what) {
                case MESSAGE_REQUEST_DATA:
                    reference.requestDataFromHttp(0);
                    break;
                case MESSAGE_DELETE_DATA:
                    reference.mDeletePosition = msg.arg1;
                    reference.onDeleteSelectedPhotos();
                    break;
                case MESSAGE_BUY:
                    //购买按钮
                    reference.onBuy(msg.arg1);
                    break;
                case MESSAGE_SHARE:
                    reference.share(msg.arg1, (Bitmap) msg.obj);
                    break;
                // Records the load-finished state for the type in arg1. There is no break, so this
                // case falls through into 513 and tries showPopup straight away.
                case 512:
                    reference.setPageOver(true, msg.arg1);
                    // 页面加载完成后继续尝试显示浮层
                case 513:
                    reference.showPopup();
                    break;
            }
        }
    }
    /**
     * Looks up the row at position and opens a share board built from that item and the captured
     * bitmap.
     */
    private void share(int position, Bitmap bitmap) {
        FittingRoomVo.Data data = (FittingRoomVo.Data)mAdapter.getItem(position);
        List<SharePlatform> platformlist = initSharePlatforms(data, bitmap);
        ShareBoard shareBoard = new ShareBoard(this, platformlist, 4);
        shareBoard.open();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads only when the caller sets this extra. Even then, refresh loads nothing unless a
        // user is logged in.
        if (intent != null && intent.getBooleanExtra("intent.key.need.refresh", false)) {
            mNeedLoadData = true;
            refresh();
        }
    }
    /**
     * Builds seven entries in this order: circle snapshot, chat snapshot, WEIXIN, WEIXIN_CIRCLE,
     * SINA, QQ and FITTING_SHOW. The two snapshot entries share one content object holding the
     * brand name, the bitmap and the share detail URL. The link-style entries use texts from the
     * config and the processed image URL.
     */
    private List<SharePlatform> initSharePlatforms(FittingRoomVo.Data data, Bitmap bitmap) {
        List<SharePlatform> shareMedias = new ArrayList<SharePlatform>();
        SharePlatform weixincircle = new SharePlatform();
        String url = mAdapter.generateDetailUrlForShare(data);
        ShareContent weixinSnapContent = new ShareContent();
        weixinSnapContent.setContent(data.brandName);
        weixinSnapContent.setBitmap(bitmap);
        weixinSnapContent.setUrl(url);
        weixincircle.setShareMedia(MediaType.WEIXIN_CIRCLE_SNAP).setShareContent(weixinSnapContent);
        shareMedias.add(weixincircle);
        SharePlatform weixin = new SharePlatform();
        weixin.setShareMedia(MediaType.WEIXIN_SNAP).setShareContent(weixinSnapContent);
        shareMedias.add(weixin);
        SharePlatform weixinShare = new SharePlatform();
        String imgUrl = ImageUrlUtils.getImageUrl(data.imageUrl);
        // The config JSON comes from preferences. A parse failure is only logged, and a missing or
        // unparsable config falls back to UpyunFtpConfigInfo.getDefaultInfo(), so info is never
        // null below.
        String ftpStr = Preference.getString("key_ftp_config");
        UpyunFtpConfigInfo info = null;
        if (ftpStr != null) {
            try {
                info = JSON.parseObject(ftpStr, UpyunFtpConfigInfo.class);
            } catch (Exception e) {
                Log.e("share", "", e);
            }
        }
        if (info == null) {
            info = UpyunFtpConfigInfo.getDefaultInfo();
        }
        weixinShare.setShareMedia(MediaType.WEIXIN).setShareContent(
                new ShareContent().setTitle(info.getFittingBFShareToFriendTitle()).setContent(info.getFittingBFShareToFriendContent())
                        .setImgUrl(imgUrl).setUrl(url));
        shareMedias.add(weixinShare);
        SharePlatform weixinCircleShare = new SharePlatform();
        // Unlike the other link shares, the circle entry uses getFittingBindFinished() for both
        // its title and its content.
        weixinCircleShare.setShareMedia(MediaType.WEIXIN_CIRCLE).setShareContent(
                new ShareContent().setTitle(info.getFittingBindFinished()).setContent(info.getFittingBindFinished()).setImgUrl(imgUrl)
                        .setUrl(url));
        shareMedias.add(weixinCircleShare);
        SharePlatform sinaShare = new SharePlatform();
        sinaShare.setShareMedia(MediaType.SINA).setShareContent(
                new ShareContent().setTitle(info.getFittingBFShareToFriendTitle()).setContent(info.getFittingBFShareToFriendContent())
                        .setImgUrl(imgUrl).setUrl(url));
        shareMedias.add(sinaShare);
        SharePlatform qqShare = new SharePlatform();
        qqShare.setShareMedia(MediaType.QQ).setShareContent(
                new ShareContent().setTitle(info.getFittingBFShareToFriendTitle()).setContent(info.getFittingBFShareToFriendContent())
                        .setImgUrl(imgUrl).setUrl(url));
        shareMedias.add(qqShare);
        SharePlatform fittingShowShare = new SharePlatform();
        // This entry carries the local photo path, the raw image URL and the item id instead of
        // title text.
        fittingShowShare.setShareMedia(MediaType.FITTING_SHOW).setShareContent(
                new ShareContent().setPicPath(data.localPath).setImgUrl(data.imageUrl).setFittingItemId((int)data.id));
        shareMedias.add(fittingShowShare);
        return shareMedias;
    }
    private void initWebView(View popup, WebView webview, int type) {
        // Returning true consumes every touch on the popup, so taps inside it never reach the list
        // beneath.
        popup.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        layoutWebView(popup);
        webview.setBackgroundColor(0);//设置背景透明
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//设置是否打开Js开关
        webSettings.setGeolocationEnabled(true); //启用地理定位
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        webSettings.setAppCacheEnabled(true);//开启APP的缓存机制
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        CookieSyncManager.createInstance(BaseApp.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
        webview.requestFocus();
        //屏蔽长按
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                return true;
            }
        });
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(mWebChromeClient);
        webview.setWebViewClient(mWebViewClient);//监听
        // Pages loaded in this WebView see the interface as window.app. It is given this
        // activity's handler and the given type.
        webview.addJavascriptInterface(new JavaScriptInterface(this, getHandler(), type), "app");
    }
    /**
     * Wires the close button to onClick and resizes the ad box to the screen width.
     */
    private void layoutWebView(View popup) {
        final View closeView = popup.findViewById(R.id.home_dialog_fitting_close);
        closeView.setOnClickListener(this);
        int w = SysUtils.getDisplayW(this);
        SysUtils.getDisplayH(this);
        //按720宽度的设计尺寸等比缩放浮层
        double rate = w / 720.0;
        int adw = (int)(500 * rate);
        int adh = (int)(700 * rate);
        ViewGroup adView = (ViewGroup) popup.findViewById(R.id.home_dialog_fitting_ad);
        ViewGroup.LayoutParams p = adView.getLayoutParams();
        p.width = adw;
        p.height = adh;
        adView.setLayoutParams(p);
        popup.requestLayout();
    }
    /**
     * Exposes the FittingHandler instance so the JavaScript interface can be given it.
     */
    public Handler getHandler() {
        return mHandler;
    }
    /**
     * Third-party cookies can be enabled only on API 21 and above, because that call exists only
     * there. CookiesManager.addCookies runs before loadUrl, so whatever it sets is present for the
     * first request.
     */
    private void loadPopupUrl(WebView webView, String url) {
        CookieSyncManager.createInstance(BaseApp.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        CookiesManager.addCookies();
        webView.loadUrl(url);
    }
    /**
     * 试衣间浮层网页加载完成后显示浮层
     */
    public void showPopup() {
        // All three conditions must hold: the network is usable, the URL is still stored, and the
        // page has finished. Clearing the stored URL before showing means later calls from
        // onResume or from the 512 and 513 messages do not show it again until a new URL is
        // stored.
        if (NetUtil.canNetworkUseful(this)) {
            //判断pref是否有值
            if (!TextUtils.isEmpty(Preference.getString("fitting_popup_url"))) {
                if (mIsFittingUrlLoadFinish) {//地址加载完毕
                    Preference.putString("fitting_popup_url", "");
                    mFittingPopup.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Every link followed inside the popup opens in a separate web screen and hides the popup.
     * Returning true keeps the popup WebView itself from navigating away.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//链接交给新页面打开，并关闭浮层
            IntentUtils.startWebActFromWeb(FittingRoomAct.this, url);
            mFittingPopup.setVisibility(View.GONE);
            return true;
        }
        //证书校验失败时不加载页面
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    };
    /**
     * Adds nothing beyond the default progress handling.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
    };
    /**
     * Only the popup type is recorded. Any other type value is ignored.
     */
    public void setPageOver(boolean isOver, int type) {
        switch (type) {
            case JavaScriptInterface.TYPE_FITTING_POPUP:
                mIsFittingUrlLoadFinish = isOver;
                break;
        }
    }
    /**
     * The dialog is created once and reused. Cancelling it, for example with the back key while it
     * is cancelable, cancels whatever request mRequestHandle holds at that moment.
     */
    private void showLoadingDialog() {
        if (!(this == null || isFinishing())) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequestHandle != null && !mRequestHandle.isCancelled()) {
                            mRequestHandle.cancel(true);
                        }
                    }
                });
            }
            // Set on every show: buy and delete turn it off for their own request only.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.show();
        }
    }
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * Pulling down reloads from position 0 and replaces the list. Pulling up asks for the page
     * after the current items; with 20 items loaded it sends startNum 20.
     */
    @Override public void setListeners() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshStyle(mPullToRefreshListView);
                requestDataFromHttp(0);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setRefreshStyle(mPullToRefreshListView);
                requestDataFromHttp(mData.getDataSize());
            }
        });
        mPhotoShootView.setOnClickListener(this);
        mTakePhotoView.setOnClickListener(this);
        mEmptyCaseTakePhoto.setOnClickListener(this);
        mLoginView.setOnClickListener(this);
    }
    private void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
    /**
     * Cancels any outstanding list or delete request before the activity is torn down.
     */
    @Override public void onDestroy() {
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mFittingWebView != null) {
            mFittingWebView.onResume();
        }
        showPopup();
        PvStatisDao.PV pv = new PvStatisDao.PV("03.TC");
        PvStatisDao.sendStatistics(this, getClass(), null, PvStatisDao.MYROOM, pv, null, null);
        refresh();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mFittingWebView != null) {
            mFittingWebView.onPause();
        }
    }
    public static void setShouldReload(boolean shouldReload) {
        mNeedLoadData = shouldReload;
    }
    /* 试衣间 */
    private void refresh() {
        if (showViewByLoginState() && mNeedLoadData) {
            requestDataFromHttp(0);
        }
    }
    /**
     * With no network, the method shows a toast and closes the refresh indicator after a delay. An
     * unfinished earlier request makes the call a silent no-op, and so does a missing user.
     * startNumber 0 uses the LIST code, whose result replaces the list; any other value uses
     * LIST_MORE, whose result is appended.
     */
    public void requestDataFromHttp(int startNumber) {
        if (!NetUtil.canNetworkUseful(BaseApp.getContext())) {
            showLongToast(R.string.error_network);
            refreshCompleteDelay();
        } else if (!(mRequestHandle != null && !mRequestHandle.isFinished())) {
            Member user = BaseApp.getUser_2();
            //只做登录可见
            if (user != null) {
                showLoadingDialog();
                RequestParams requestParams = new RequestParams();
                requestParams.put("startNum", startNumber);
                requestParams.put("pageCount", ONCE_LOAD_COUNT);
                requestParams.put("order", "time");
                // Cleared before the request is sent. A later failure does not set it back, so
                // onResume will not retry unless something sets the flag again.
                mNeedLoadData = false;
                mRequestHandle =
                        FittingRoomDataHttpReq.queryMallProductToFitting(this, user.getToken(),
                                startNumber == 0 ? RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST : RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST_MORE, requestParams, this);
            }
        }
    }
    /**
     * Request code 8 with RESULT_OK only marks the list for loading and updates the layouts. The
     * load itself happens in the onResume that follows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    mNeedLoadData = true;
                    showViewByLoginState();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The three take-photo buttons, in the empty layout, the top bar and the floating button,
        // log the same click statistic and open the same photo dialog.
        switch (v.getId()) {
            case R.id.home_dialog_fitting_close:
                mFittingPopup.setVisibility(View.GONE);
                break;

            case R.id.empty_case_take_photo:
            case R.id.take_photo:
            case R.id.photo_shoot:
                Utils.clickStatics("03", "TC", "togp");
                onPhotoShootClicked();
                break;
            case R.id.login:
                Utils.clickStatics("03", "TC", "logbtn");
                IntentUtils.startLoginAct(this, "");
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * A null item or a missing user means nothing is sent. The loading dialog is made
     * non-cancelable for this request. The store id is saved first so the response handler can
     * build the page URL. This request is not kept in mRequestHandle.
     */
    public void onBuy(int position) {//购买：预下单后跳转到preorder.html
        FittingRoomVo.Data data = (FittingRoomVo.Data) mAdapter.getItem(position);
        if (data != null) {
            Member user = BaseApp.getUser_2();
            if (user != null) {
                showLoadingDialog();
                mLoadingDialog.setCancelable(false);
                RequestParams requestParams = new RequestParams();
                requestParams.put("source", 1);//来源
                requestParams.put("quantity", 1);//数量 一直传1
                requestParams.put("activityProductId", data.fkMallActivityProductId);//促销id
                requestParams.put("skuId", data.fkProductSkuId);//规格id
                requestParams.put("storeId", data.fkStoreId);//门店id
                mBuyStoreId = data.fkStoreId;
                ProductDao.preOrder(this, user.getToken(), requestParams, this);
            }
        }
    }
    /**
     * Only tapping the dialog's root view starts the delete. Dismissing it with back or an outside
     * tap sends nothing. The window is sized to 280 by 75 dp and given its content after show().
     */
    private void onDeleteSelectedPhotos() {
        final AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
        deleteDialog.show();
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes();
        p.width = DpToPxUtil.dip2px(this, 280);
        p.height = DpToPxUtil.dip2px(this, 75);
        deleteDialog.getWindow().setAttributes(p);
        deleteDialog.getWindow().setContentView(R.layout.dialog_fittingroom_item_delete);
        deleteDialog.getWindow().findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToDelete();
                deleteDialog.dismiss();
            }
        });
    }
    /**
     * Sends a set holding the single id at mDeletePosition. The request is kept in mRequestHandle,
     * so list requests are skipped until the delete finishes.
     */
    public void startToDelete() {
        if (!NetUtil.canNetworkUseful(BaseApp.getContext())) {
            showLongToast(R.string.error_network);
        } else {
            Member user = BaseApp.getUser_2();
            if (user != null) {
                Set<Long> mset = new HashSet<Long>();
                mset.add(((FittingRoomVo.Data) mAdapter.getItem(mDeletePosition)).id);
                showLoadingDialog();
                mLoadingDialog.setCancelable(false);
                RequestParams requestParams = new RequestParams();
                requestParams.put("ids", mset);
                mRequestHandle =
                        FittingRoomDataHttpReq.updDeleteMallProductToFitting(this, user.getToken(), requestParams, this);
            }
        }
    }
    /**
     * Page size sent as pageCount. A page returning fewer items than this turns off pull-up
     * loading.
     */
    private static final int ONCE_LOAD_COUNT = 10;
    //返回数据的处理
    @Override
    public void onHttpSuccess(int reqCode, Object data) {
        // The loading dialog is dismissed for every request code. Nothing else runs once the
        // activity is finishing.
        dismissLoadingDialog();
        if (!(this == null || isFinishing())) {
            switch (reqCode) {
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST_MORE:
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST:
                    mPullToRefreshListView.onRefreshComplete();
                    FittingRoomVo result = (FittingRoomVo) data;

                    // A successful result goes to onRequestListSuccess, which appends for
                    // LIST_MORE and replaces for LIST.
                    if (result != null && result.success) {
                        onRequestListSuccess(result, reqCode == RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST_MORE);
                    } else {
                        // A null result or an empty message falls back to the network error
                        // text.
                        showShortToast(result == null || EmptyUtils
                                .isEmpty(result.message) ? getResources().getString(R.string.error_network) :
                                result.message);
                    }
                    break;
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_DELETE://删除数据项
                    BaseJson bj = (BaseJson) data;
                    // On failure the server message is shown in a notice dialog, and the list is
                    // left unchanged.
                    if (bj.success) {
                        onDeleteSuccess();
                    } else {
                        DialogManager.showNoticeDialog(this, 0, bj.message, 0);
                    }
                    break;
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_PREORDER:
                    mLoadingDialog.dismiss();
                    PreOrderVo pv = (PreOrderVo) data;
                    // The page URL is built from the echoed cart fields plus the saved store id
                    // and the response timestamp. Example: source 1, activityProductId 5, quantity
                    // 1, skuId 9 and store 3 give
                    // "?source=1&activityProductId=5&quantity=1&skuId=9&storeId=3&time=<timestamp>&kuaiJie=true"
                    // after the host path.
                    if (pv != null && pv.success && pv.data !=null && pv.data.shopCartList != null) {
                        PreOrderVo.Data.ShopCartList shopCartList = pv.data.shopCartList;
                        String host = UrlUtils.getHost() + "/purchase/preorder.html" + "?";
                        Debug.trace(getClass().getName(), host);
                        host += "source=" + shopCartList.source + "&activityProductId=" + shopCartList.activityProductId +"&quantity=" + shopCartList.quantity +"&skuId=" + shopCartList.skuId +"&storeId=" + mBuyStoreId +"&time=" + pv.timestamp +"&kuaiJie=true";
                        IntentUtils.startActByUrlFromNative(this, host);
                    }  else if (pv != null && pv.code == 555) {
                        showLongToast("很抱歉，您选择的色号无货，请重新选择");
                    } else if (pv != null && pv.message != null && !TextUtils.isEmpty(pv.message)) {
                        showLongToast(pv.message);
                    } else {
                        showLongToast("购买失败，请重试。");
                    }
                    break;
            }
        }
    }
    //错误处理
    @Override
    public void onHttpFailure(int reqCode, Throwable error) {
        // Every failure shows the network-error toast. Only the two list codes also close the pull
        // indicator; delete and pre-order failures change nothing else.
        dismissLoadingDialog();
        if (!(this == null || isFinishing())) {
            showLongToast(R.string.error_network);
            switch (reqCode) {
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST_MORE:
                case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_LIST:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }
    /**
     * A full reload clears the list before adding; a load-more appends. A null data list counts as
     * 0 items. A page of 7 switches to pull-from-start only. A full page of 10 keeps pull-up on,
     * so when that was the last page the next pull-up returns 0 and switches then.
     */
    private void onRequestListSuccess(FittingRoomVo result, boolean isMore) {
        if (!isMore) {
            mData.clearData();
        }
        int dataSize = 0;
        if (result.data != null) {
            dataSize = result.data.size();
        }
        if (dataSize > 0) {
            mData.addDataAndSorting(result.data);
        }
        if (dataSize < ONCE_LOAD_COUNT) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // With no items, the floating take-photo button hides and the empty layout, which has its
        // own take-photo button, is attached. Once items exist, the empty layout is detached and
        // hidden again.
        if (mData.getDataSize() == 0) {
            mPhotoShootView.setVisibility(View.INVISIBLE);
            if (mListView.getEmptyView() == null) {
                mPullToRefreshListView.setEmptyView(mEmptyLayout);
            }
        } else {
            mPhotoShootView.setVisibility(View.VISIBLE);
            if (mListView.getEmptyView() != null) {
                mPullToRefreshListView.setEmptyView(null);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Jumps to the top only after a full reload that returned items. A load-more keeps the
            // scroll position.
            if (!isMore && mData.getDataSize() > 0) {
                mListView.setSelection(0);
            }
        }
    }
    /**
     * Returns true when no user is present or when the user's id differs from the last one stored,
     * and stores the new id. Example: the stored value is -1 and user 42 arrives, so it returns
     * true and stores 42; the next call with 42 returns false. A second call for the same change
     * therefore returns false.
     */
    private boolean isDiffUserLogin() {
        boolean result = true;
        Member user = BaseApp.getUser_2();
        if (user != null) {
            if (mLastLoginUserId == user.getId()) {
                result = false;
            } else {
                mLastLoginUserId = user.getId();
            }
        }
        return result;
    }
    /**
     * The login check uses BaseApp.isLogin(), while the id comparison uses getUser_2(). If isLogin
     * is true but getUser_2 returns null, every call counts as a user change and clears the list.
     */
    public boolean showViewByLoginState() {
        boolean res = BaseApp.isLogin();
        if (res) {
            if (isDiffUserLogin()) {
                mData.clearData();
                if (mListView.getEmptyView() != null) {
                    mPullToRefreshListView.setEmptyView(null);
                    mEmptyLayout.setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mNeedLoadData = true;
            }
            mLoginLayout.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.INVISIBLE);
        }
        return res;
    }
    private boolean haveData() {
        return mData.getDataSize() > 0;
    }
    /**
     * The cache file is removed first, while mDeletePosition still maps to the deleted row. The
     * row is then removed by id. If nothing remains, a reload is posted through the handler and
     * runs after this method returns.
     */
    private void onDeleteSuccess() {
        deletePhotoCaches();
        FittingRoomVo.Data currentDelete = (FittingRoomVo.Data) mAdapter.getItem(mDeletePosition);
        mData.deleteById(currentDelete.id);
        int remainSize = mData.getDataSize();
        if (remainSize == 0) {
            mHandler.sendEmptyMessage(MESSAGE_REQUEST_DATA);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    private void deletePhotoCaches() {
        ArrayList<String> deletePaths = new ArrayList<String>();
        FittingRoomVo.Data currentDelete = (FittingRoomVo.Data) mAdapter.getItem(mDeletePosition);
        deletePaths.add(currentDelete.localPath);
        FittingPhotosManager.deleteCaches(BaseApp.getContext(), deletePaths);
    }
    private void onPhotoShootClicked() {
        IntentUtils.startFittingPhotoDialog(this, null);
    }
    /**
     * Same effect as setShouldReload(true). The reload happens on the next refresh, not right
     * away.
     */
    public static void notify2ReloadData() {
        mNeedLoadData = true;
    }
    /**
     * Closes the pull indicator 500 ms later, through a Handler bound to the calling thread's
     * looper.
     */
    private void refreshCompleteDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 500);

    }
    /**
     * Labels are reset on every pull. The last-updated label shows the time of this pull, not of
     * the last successful load. The two-argument proxy calls set the pull text separately for the
     * header and the footer.
     */
    public void setRefreshStyle(PullToRefreshBase pullToRefershbase){
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date nowTime = new Date(System.currentTimeMillis());


        pullToRefershbase.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + f.format(nowTime));
        pullToRefershbase.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        pullToRefershbase.getLoadingLayoutProxy().setReleaseLabel("松开即可更新...");
        pullToRefershbase.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefershbase.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");


    }

    /**
     * Only logs a click statistic for each share-board button id. It starts no share itself.
     */
    private View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_weichat:
                    Utils.clickStatics("03", "TC", "wechat");
                    break;
                case R.id.ly_wxcircle:
                    Utils.clickStatics("03", "TC", "fcircle");
                    break;
                case R.id.ly_weibo:
                    Utils.clickStatics("03", "TC", "weibo");
                    break;
                case R.id.ly_qq:
                    Utils.clickStatics("03", "TC", "qq");
                    break;
                case R.id.cancel:
                    Utils.clickStatics("03", "TC", "calshare");
                    break;
                case R.id.ly_wxcircle_pic:
                    Utils.clickStatics("03", "TC", "fsnapshot");
                    break;
                case R.id.ly_weichat_pic:
                    Utils.clickStatics("03", "TC", "wsnapshot");
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is visible, back hides it and consumes the key. Otherwise the default
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(mFittingPopup.getVisibility()==View.VISIBLE){
                mFittingPopup.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
