/*
 * Shows the web page named by the "url" intent extra in a pull-to-refresh WebView, with a back
 * control and a title that follows the page title. Network availability is checked before the
 * first load, on pull-to-refresh, on retry and on each navigation the WebViewClient lets through;
 * when it is unusable, a no-network layout replaces the web view until a retry succeeds. The
 * WebViewClient sends Velmerio links to native screens and records other target URLs in mUrl,
 * which retry loads when nothing has been loaded yet. The WebChromeClient drives the progress bar
 * and title, and the back key and left button share back().
 */
package com.elvator.velmerio.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.NetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class OutWebAct extends BaseAct {

    private PullToRefreshWebView pullToRefreshWebView;
    private WebView mWebView;
    private WebSettings webSettings;
    private ProgressBar mProgressBar;
    private View mNoNetView;
    private Button mNoNetRetry;
    private String mUrl;
    private TextView mTitleView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_out_web);

        // With no intent or an empty URL, onCreate returns after setting the layout, leaving
        // mWebView, mNoNetView and mTitleView null; back(), onResume and onPause check mWebView
        // for null.
        if (getIntent() == null) {
            return;
        }
        mUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // initWebView must run before the retry handler or the load below can use mWebView.
        initWebView();
        initNoNetLayout();
        TextView tvLeft = (TextView) findViewById(R.id.actionBarLeftBtn);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTitleView = (TextView) findViewById(R.id.actionBarTitle);
        // When offline the first load is skipped, so the retry handler later sees an empty
        // getUrl() and calls loadUrl(mUrl) instead of reload().
        if (NetUtil.canNetworkUseful(this)) {
            mWebView.loadUrl(mUrl);
        } else {
            showNoNetLayout();
        }
    }

    /**
     * Steps back through WebView history while there is any, and finishes the screen once history
     * is empty or the web view was never created.
     */
    private void back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        pullToRefreshWebView = (PullToRefreshWebView) this.findViewById(R.id.act_out_web_webview);
        // Offline, the refresh is ended at once because no page finish will arrive to end it;
        // online, the reload's onPageFinished ends it.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                if (NetUtil.canNetworkUseful(refreshView.getContext())) {
                    refreshView.getRefreshableView().reload();
                } else {
                    showNoNetToast(refreshView.getContext());
                    refreshView.onRefreshComplete();
                }
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.act_out_web__progress);
        // Settings and clients go on the container's inner WebView, the same view that
        // pull-to-refresh reloads.
        mWebView = pullToRefreshWebView.getRefreshableView();

        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true); // 适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    private void initNoNetLayout() {
        mNoNetView = findViewById(R.id.act_out_web_no_net_layout);
        mNoNetRetry = (Button) mNoNetView.findViewById(R.id.no_net_retry);
        mNoNetRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.canNetworkUseful(OutWebAct.this)) {
                    showNoNetToast(OutWebAct.this);
                } else {
                    // An empty getUrl() means nothing has loaded yet, so mUrl is loaded; otherwise
                    // the current page is reloaded. The web view is shown again as soon as the
                    // load is issued.
                    if (TextUtils.isEmpty(mWebView.getUrl())) {
                        mWebView.loadUrl(mUrl);
                    } else {
                        mWebView.reload();
                    }
                    showWebView();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Forwarded to the WebView; the null check covers the early return in onCreate.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on ACTION_DOWN so it walks page history before closing the
        // screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 or while a pull refresh runs; otherwise it is made visible
            // if hidden and set to the value, e.g. a report of 40 during a normal load shows the
            // bar at 40.
            if (newProgress == 100 || pullToRefreshWebView.isRefreshing()) {
                // 网页加载完成
                mProgressBar.setVisibility(View.GONE);
            } else {
                // 加载中
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitleView.setText(title);
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Debug.debug("OutWebAct onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Debug.debug("OutWebAct onPageFinished " + url);
            // A pull refresh started in onRefresh ends here once the page has finished.
            pullToRefreshWebView.onRefreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.debug("OutWebAct shouldOverrideUrlLoading " + url);
            // Velmerio links open native screens and the WebView stays on its current page. When
            // the page being shown is a YinLian one, this screen also closes after handing off.
            if (UrlUtils.isVelmerio(url)) {
                IntentUtils.startActByUrlFromNative(OutWebAct.this, url);
                if (UrlUtils.isYinLian(mUrl)) {
                    finish();
                }
            } else {
                // Other links are kept in mUrl for the retry handler; offline, returning true
                // blocks the navigation and shows the retry layout.
                mUrl = url;
                if (!NetUtil.canNetworkUseful(OutWebAct.this)) {
                    showNoNetLayout();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Returning true for Velmerio links keeps the WebView from loading them itself.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so the page is not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors are only logged; the no-network layout is not shown here.
            Debug.error("OutWebAct", "onReceivedError errorCode:" + errorCode + ", description:" + description + ",failingUrl" + failingUrl);
        }
    };

    /**
     * showNoNetLayout and showWebView swap visibility so only one of the two views is shown.
     */
    private void showNoNetLayout() {
        mNoNetView.setVisibility(View.VISIBLE);
        pullToRefreshWebView.setVisibility(View.GONE);
    }

    private void showWebView() {
        mNoNetView.setVisibility(View.GONE);
        pullToRefreshWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoNetToast(Context ctx) {
        // ctx may be the pull-to-refresh view's context rather than this activity.
        DialogManager.showNoticeDialog(ctx, ctx.getString(R.string.error_network), DialogManager.LENGTH_LONG);
    }

}
