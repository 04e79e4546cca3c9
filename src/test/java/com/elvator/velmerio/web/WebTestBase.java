package com.elvator.velmerio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.fragment.UserFra;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the web tests: open a web screen, reach its page bridge, read what it loaded. */
public abstract class WebTestBase extends AppTestBase {

    /** The main screen the last orderPage() started from. */
    protected NewMainTabAct main;

    /** Opens the WebAct the screen started; its WebView must load page first (before any JS call). */
    public static WebAct openWeb(Activity from, String page) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(WebAct.class.getName(), started[0].getComponent().getClassName());
        ActivityController<WebAct> c = Robolectric.buildActivity(WebAct.class, started[0]).create().start();
        String first = shadowOf(web(c.get())).getLastLoadedUrl();
        assertTrue(first, first.startsWith(page));
        return c.postCreate(null).resume().visible().get();
    }

    /** The order page of the Me tab, opened by a logged-in member. */
    protected WebAct orderPage() {
        main = loggedIn(PHONE, PASSWORD);
        view(main, R.id.order).performClick();
        return openWeb(main, UserFra.URL_ORDER);
    }

    public static WebView web(Activity webAct) {
        return ((WebAct) webAct).getWebFra().getWebView();
    }

    /** The "app" object the page's JS talks to. */
    public static App bridge(Activity webAct) {
        return (App) shadowOf(web(webAct)).getJavascriptInterface("app");
    }

    /** The last URL (or javascript: call) the WebView was given, after pending work ran. */
    public static String loaded(WebView web) {
        idleFor(10);
        return shadowOf(web).getLastLoadedUrl();
    }

    public static String page(String path) {
        return UrlUtils.getUrl("host", path);
    }

    public static void back(Activity act) {
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(10);
    }

    /** The user taps a link in the page: the WebView asks the screen's client first. */
    public static boolean tapLink(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
