/*
 * Robolectric tests that drive the app's web screens the way a page and a user would:
 * `WebTestBase` logs in and opens the order page from the main screen, and taps go through the
 * screen's `WebViewClient.shouldOverrideUrlLoading`. Page script is stood in for by calling the
 * "app" bridge object directly (`tgChangePage`, `addTgHistory`). Each test then checks the next
 * started activity, the shadow `WebView`'s loads, reloads and back steps, the cookies kept for the
 * stub backend's base URL and which views are visible. The protected field `main` is only set by
 * `orderPage()`, so code that reads it must run after that call.
 */
package com.elvator.velmerio.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.*;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.dialog.FittingPhotoDialog;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.tgwidgetgroup.act.CrossBorderAct;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;

/** Web pages inside the app: own, foreign and native pages and the two web tabs. */
public class WebPageTest extends WebTestBase {

    @Test
    public void ownPageWithCookiesForeignPageAndBack() {
        // `orderPage()` logs in, so the member's token from the stub backend must already be in
        // the cookie jar here.
        WebAct order = orderPage();
        String cookies = CookieManager.getInstance().getCookie(Backend.baseUrl());
        assertTrue(cookies, cookies.contains("token=" + Backend.member(PHONE).getString("token")));
        assertTrue(cookies, cookies.contains("isLogin=true"));
        assertTrue(cookies, cookies.contains("cityId=2554"));
        // `matches` needs the whole string to match, hence `.*` at both ends; the session value
        // must be all digits.
        assertTrue(cookies, cookies.matches(".*tgs_session=\\d+.*"));

        // A link marked tgRedirect loads in place; the page keeps itself in the history, then a
        // link to another own page opens a new WebAct.
        assertFalse(tapLink(web(order), UserFra.URL_ORDER + "?state=1&tgRedirect=true"));
        bridge(order).addTgHistory("");
        String detail = page("order/detail.html?id=880001");
        // True means the screen's client took the link, so the `WebView` does not load it itself.
        assertTrue(tapLink(web(order), detail));
        // `openWeb` checks that the started intent is a `WebAct` whose first load begins with the
        // detail URL.
        WebAct detailAct = openWeb(order, detail);
        assertFalse(order.isFinishing());

        // A foreign link opens the plain viewer, whose WebView walks its own history on back.
        String foreign = "http://www.example.org/help.html";
        tapLink(web(detailAct), foreign);
        OutWebAct out = (OutWebAct) next(detailAct);
        // The plain viewer's `WebView` sits inside a `PullToRefreshWebView`, so it is reached
        // through `getRefreshableView()`.
        WebView outWeb = ((PullToRefreshWebView) view(out, R.id.act_out_web_webview)).getRefreshableView();
        assertEquals(foreign, shadowOf(outWeb).getLastLoadedUrl());
        // False here: inside the viewer a foreign link is loaded by the `WebView` itself.
        assertFalse(tapLink(outWeb, "http://www.example.org/faq.html"));
        shadowOf(outWeb).pushEntryToHistory(foreign);
        shadowOf(outWeb).pushEntryToHistory("http://www.example.org/faq.html");
        // With two history entries the first back steps the `WebView` back once and leaves the
        // viewer open; the second back closes it.
        back(out);
        assertEquals(1, shadowOf(outWeb).getGoBackInvocations());
        assertFalse(out.isFinishing());
        back(out);
        assertTrue(out.isFinishing());

        // Each back closes only the top screen, so the order page outlives the detail page.
        back(detailAct);
        assertTrue(detailAct.isFinishing());
        assertFalse(order.isFinishing());
        back(order);
        assertTrue(order.isFinishing());
    }

    @Test
    public void nativePagesOpenInstead() {
        WebAct order = orderPage();
        App app = bridge(order);
        // Pairs of page path and the native screen that `tgChangePage` must start in place of a
        // web page.
        Object[][] screens = { { "login/findPassword.html", ForgetPwdAct.class },
                { "fitting/index.html", FittingRoomAct.class }, { "fitting/myRoom.html", FittingRoomAct.class },
                { "mine/message/index.html", MessageTopListAct.class }, { "overseas/index.html", CrossBorderAct.class },
                { "login/login.html", LoginAct.class }, { "login/register.html", RegisterAct.class },
                { "index/selectCity.html", CityOptionAct.class } };
        for (Object[] s : screens) {
            // The bridge is called from the order screen, so each start is looked for on that
            // activity.
            app.tgChangePage("", page((String) s[0]));
            started(order, (Class<?>) s[1]);
        }
        // The topic in the query reaches the dialog as the extra `"intent.key.topic"`; the extra
        // `x=1` is not checked.
        app.tgChangePage("", page("fittingShow/shiYiPaiZhao.html?topic=summer&x=1"));
        Intent photo = shadowOf(order).getNextStartedActivity();
        assertEquals(FittingPhotoDialog.class.getName(), photo.getComponent().getClassName());
        assertEquals("summer", photo.getStringExtra("intent.key.topic"));

        // Home tabs: the web screens close and the main screen shows the tab.
        String[] tabs = { "index.html", "index/selectShop.html", "fittingShow/shiyixiu.html", "coupon/list.html",
                "mine/index.html" };
        // `main` is the screen `orderPage()` logged in from.
        ViewPager pager = view(main, R.id.ab_bottom_tab_pager);
        // The expected pager item is the path's index, e.g. `"coupon/list.html"` gives item 3; the
        // path doubles as the assert message.
        for (int i = tabs.length - 1; i >= 0; i--) {
            app.tgChangePage("", page(tabs[i]));
            // Lets posted work run before the pager is read.
            idleFor(10);
            assertEquals(tabs[i], i, pager.getCurrentItem());
            // Once the first tab closes the web screen it stays finishing, so later passes check
            // that the state holds.
            assertTrue(order.isFinishing());
        }
    }

    @Test
    public void webTabsLoadWhenShownAndReloadAfterLogin() {
        NewMainTabAct main = mainTabs();
        ViewPager pager = view(main, R.id.ab_bottom_tab_pager);
        WebView coupon = main.getCouponFra().getWebView();
        WebView show = main.getBuyerShow().getWebView();
        // `String.valueOf` turns a null last URL into "null", so this holds both before any load
        // and after a non-http one.
        assertFalse(String.valueOf(shadowOf(coupon).getLastLoadedUrl()).startsWith("http"));

        pager.setCurrentItem(2);
        // Read before idling, so this is the page URL; the idle inside `loaded()` then runs the
        // queued track call.
        assertEquals(UrlUtils.getShiYiXiu(), shadowOf(show).getLastLoadedUrl());
        assertEquals("javascript:window.App.tgTrackPage()", loaded(show));
        // The page asks for a login with an event to run afterwards.
        ((App) shadowOf(show).getJavascriptInterface("app")).tgChangePage("", page("login/login.html"),
                "event:App.afterLogin");
        // The login screen is started for a result, so its answer comes back to the main screen.
        Activity login = nextForResult(main);
        passwordLogin(login, PHONE, PASSWORD);
        returnResult(login, main);
        // The event name `"App.afterLogin"` passed with the login request comes back as the call
        // `"javascript:App.afterLogin()"`.
        assertEquals("javascript:App.afterLogin()", loaded(show));
        backTo(main, null);
        // The show tab ran its event after login instead of reloading.
        assertEquals(0, shadowOf(show).getReloadInvocations());

        pager.setCurrentItem(3);
        assertEquals(UrlUtils.getCoupon(), shadowOf(coupon).getLastLoadedUrl());
        ((App) shadowOf(coupon).getJavascriptInterface("app")).tgChangePage("1", "");
        login = nextForResult(main);
        passwordLogin(login, PHONE, PASSWORD);
        returnResult(login, main);
        // The coupon tab asked for a login without an event; it does not reload on the result
        // itself, only once the main screen is back on top.
        assertEquals(0, shadowOf(coupon).getReloadInvocations());
        backTo(main, null);
        assertEquals(1, shadowOf(coupon).getReloadInvocations());
        assertTrue(CookieManager.getInstance().getCookie(Backend.baseUrl()).contains("isLogin=true"));
    }

    @Test
    public void offlineLinkAndRetry() {
        WebAct order = orderPage();
        WebView web = web(order);
        ConnectivityManager net = (ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Cleared so the null check below sees only what this tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The client still takes the link while offline, but starts no screen and shows the
        // network toast.
        assertTrue(tapLink(web, page("order/detail.html?id=880001")));
        assertEquals(order.getString(R.string.error_network), toast());
        assertNull(shadowOf(order).getNextStartedActivity());

        // The page fails to load: the no-network view replaces it until a retry online.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "ERR_INTERNET_DISCONNECTED", UserFra.URL_ORDER);
        // -2 is `WebViewClient.ERROR_HOST_LOOKUP`; after the error the `WebView` is hidden.
        assertEquals(View.GONE, view(order, R.id.webview).getVisibility());
        // A retry while still offline keeps the no-network view up and does not reload.
        view(order, R.id.no_net_retry).performClick();
        assertEquals(View.VISIBLE, view(order, R.id.no_net_layout).getVisibility());
        shadowOf(net).setActiveNetworkInfo(online);
        // Online again, the retry reloads once and swaps the `WebView` back in.
        view(order, R.id.no_net_retry).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, view(order, R.id.no_net_layout).getVisibility());
        assertEquals(View.VISIBLE, view(order, R.id.webview).getVisibility());
    }

    @Test
    public void backWithoutMainScreenOpensIt() {
        // A page opened from a notice, with no main screen behind it (as PushReceiver opens it).
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), WebAct.class).putExtra("url",
                UrlUtils.getCouponUrl());
        // Built straight from an intent with a `"url"` extra, so no main screen is under it in the
        // task.
        WebAct coupons = Robolectric.buildActivity(WebAct.class, notice).setup().get();
        back(coupons);
        // With nothing behind it, back starts the main screen.
        started(coupons, NewMainTabAct.class);
    }
}
