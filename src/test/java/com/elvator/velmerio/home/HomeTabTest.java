package com.elvator.velmerio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CodeScanActivity;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.tgwidgetgroup.act.CrossBorderAct;
import com.elvator.velmerio.widget.AdGroup;
import com.elvator.velmerio.widget.ChannelAdView;
import com.elvator.velmerio.widget.DoubleAdView;
import com.elvator.velmerio.widget.FourAdView;
import com.elvator.velmerio.widget.NineAdView;
import com.elvator.velmerio.widget.SingleAdView;
import com.elvator.velmerio.widget.ThreeAdView;


import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import stubs.server.Backend;

/** The home tab's content, its taps, and the O2O activity reached from a scan result. */
public class HomeTabTest extends HomeBase {

    /** Drags the pull-to-refresh view down by a finger, as the touch screen would. */
    static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 650; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    @Test
    public void homeTabShowsCityContentRotatesTickerReloadsAndOpensTaps() {
        NewMainTabAct main = mainTabs();
        View home = fragment(main, HomeFraNew.class).getView();
        final AdGroup ads = find(home, AdGroup.class);
        final ViewPager banners = home.findViewById(R.id.view_pager_advert);
        assertTrue(waitFor(() -> ads.getChildCount() > 0 && banners.getAdapter() != null));
        assertTrue(texts(home.findViewById(R.id.actionBarLeftBtn)).get(0).startsWith("大连"));

        // the city's three banners; ad blocks by sortOrder: ticker, channel, single, double, three, four, nine
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals("春装上新", texts(banners).get(0));
        List<Class<?>> kinds = Arrays.<Class<?>>asList(ChannelAdView.class, SingleAdView.class, DoubleAdView.class,
                ThreeAdView.class, FourAdView.class, NineAdView.class);
        for (int i = 0; i < kinds.size(); i++) {
            assertEquals(kinds.get(i), ads.getChildAt(i + 1).getClass());
        }
        assertEquals(Arrays.asList("海外直购", "试衣间", "门店", "优惠券"), texts(ads.getChildAt(1)));
        assertTrue(texts(ads.getChildAt(6)).contains("热门品牌"));

        // the title ticker: "@tag@text" items, the next one after the pause
        View ticker = ads.getChildAt(0);
        assertEquals(Arrays.asList("新品", "春装全场八折"), texts(ticker));
        idleFor(3500);
        assertEquals(Arrays.asList("门店", "星海购物中心周末满减"), texts(ticker));
        idleFor(3500);
        assertEquals(Arrays.asList("海外直购新品到货"), texts(ticker));

        // pull-to-refresh asks the server again and shows what it has now
        Backend.data().getJSONArray("banners").getJSONObject(0).put("name", "夏装上新");
        pullDown(home.findViewById(R.id.fragment_home_scrollview));
        assertTrue(waitFor(() -> texts(banners).contains("夏装上新")));

        // a banner opens its web page; a channel ad its native page
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (texts(banners.getChildAt(i)).contains("夏装上新")) banners.getChildAt(i).performClick();
        }
        Intent web = started(main, WebAct.class);
        assertEquals(Backend.baseUrl() + "/activity/spring.html", web.getStringExtra("url"));
        AdapterView<?> channels = find(ads.getChildAt(1), AdapterView.class);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        started(main, CrossBorderAct.class);

        // the cart asks for login first, carrying the cart page
        home.findViewById(R.id.header_cart).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        assertEquals(Backend.baseUrl() + "/shopCart/index.html", login.getStringExtra("url"));
    }

    /** Hands a scanned text to the home tab as the capture screen's result. */
    static void scan(NewMainTabAct main, String text) {
        fragment(main, HomeFraNew.class).getView().findViewById(R.id.actionBarRightBtn).performClick();
        Intent capture;
        do {
            capture = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!capture.getComponent().getClassName().equals(CodeScanActivity.class.getName()));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text));
        idleFor(100);
    }

    @Test
    public void o2oScanAsksLoginThenChecksWithServer() {
        NewMainTabAct main = mainTabs();
        String url = Backend.baseUrl() + "/activity/o2o.html?id=7001&validate=a1b2c3&storeId=101";
        // the login asked for is left: nothing goes to the server
        scan(main, url);
        Activity left = nextForResult(main);
        left.finish();
        returnResult(left, main);
        idleFor(300);
        assertEquals(0, requests("POST /coupon/publics/authorization"));

        scan(main, url);
        Activity login = nextForResult(main);
        assertEquals(LoginAct.class, login.getClass());
        passwordLogin(login, PHONE, PASSWORD);
        returnResult(login, main);

        // after the server's check the scanned page opens
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName()
                .equals(WebAct.class.getName())));
        assertEquals(url + "&_scan=android", started(main, WebAct.class).getStringExtra("url"));

        // logged in now: a wrong code goes straight to the server, whose message shows
        scan(main, Backend.baseUrl() + "/activity/o2o.html?id=7001&validate=000000");
        assertTrue(waitFor(() -> "活动验证码不正确".equals(toast())));
        // no page opens: the capture screen is still the last one started
        assertEquals(CodeScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, requests("POST /coupon/publics/authorization"));
    }
}
