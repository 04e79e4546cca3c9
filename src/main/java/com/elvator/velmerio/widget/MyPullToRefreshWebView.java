package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh around the app's own MyWebView (the hybrid pages of WebFra). */
public class MyPullToRefreshWebView extends VerticalPullToRefresh<MyWebView> {

    public MyPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new MyWebView(context, attrs);
    }

    /** The page's height as shown. */
    @Override
    protected double getContentHeight() {
        MyWebView webView = getRefreshableView();
        return Math.floor(webView.getContentHeight() * webView.getScale());
    }
}
