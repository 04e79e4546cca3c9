package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around the app's own MyWebView (the hybrid pages of WebFra), ready to pull at
 * the top / bottom of the page.
 */
public class MyPullToRefreshWebView extends PullToRefreshBase<MyWebView> {

    public MyPullToRefreshWebView(Context context) {
        super(context);
    }

    public MyPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new MyWebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        MyWebView webView = getRefreshableView();
        double contentHeight = Math.floor(webView.getContentHeight() * webView.getScale());
        return webView.getScrollY() >= contentHeight - webView.getHeight();
    }
}
