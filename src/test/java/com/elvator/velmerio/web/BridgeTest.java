/*
 * Tests the methods the app exposes to in-app web pages through its App bridge object; each test
 * opens the order page and calls bridge methods directly. Results are read from what the WebView
 * loads next, usually a javascript: callback URL, from dialogs, toasts and started activities, and
 * from the Backend's recorded orders. Most view changes are posted to the main thread, so bridge
 * calls are followed by idleFor before views are read. keyOnPage reaches the WebView's key
 * listener by reflection, and pick taps one share board entry for the share test.
 */
package com.elvator.velmerio.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.*;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.widget.MyPullToRefreshWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import stubs.server.Backend;

/** The page's "app" bridge in an in-app web page, one test per group of methods. */
public class BridgeTest extends WebTestBase {

    /** A key pressed while the page has focus: the WebView hands it to its key listener first. */
    private static boolean keyOnPage(WebView web, int keyCode) {
        // The listener holder is a private field of View, read by reflection because the key
        // listener has no public getter.
        Object listeners = ReflectionHelpers.getField(web, "mListenerInfo");
        View.OnKeyListener onKey = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        // True means the listener consumed the key, that is, a page's back method took it.
        return onKey.onKey(web, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * saveDB keeps value, duration and a deadTime of save time plus duration; 60000 gives a
     * deadTime 60000 ms after the save.
     */
    @Test
    public void storeWithExpiryVersionAndBaseInfo() {
        App app = bridge(orderPage());
        long before = System.currentTimeMillis();
        app.saveDB("filter", "{\"size\":\"M\"}", "60000");
        JSONObject row = JSON.parseObject(app.findDB("filter"));
        assertEquals("{\"size\":\"M\"}", row.getString("value"));
        assertEquals(60000, row.getLongValue("duration"));
        long deadTime = row.getLongValue("deadTime");
        // deadTime is bounded by the clock before and after the save, since the exact save moment
        // is unknown.
        assertTrue(deadTime >= before + 60000 && deadTime <= System.currentTimeMillis() + 60000);
        // A duration that is not a number keeps the value for no time at all.
        app.saveDB("filter", "L", "soon");
        row = JSON.parseObject(app.findDB("filter"));
        assertEquals(Arrays.asList("L", 0L), Arrays.asList(row.getString("value"), row.getLongValue("duration")));
        // A key the page never saved has no value.
        assertNull(app.findDB("never-saved"));

        // The bridge reports app version 10, and the base info JSON carries platform and
        // versionName.
        assertEquals(10, app.getTgAppVersion());
        JSONObject info = JSON.parseObject(app.getBaseInfo());
        assertEquals("android", info.getString("platform"));
        assertEquals("1.0", info.getString("versionName"));
    }

    @Test
    public void dialogsCallThePageBack() {
        WebAct order = orderPage();
        App app = bridge(order);
        WebView web = web(order);
        // Each dialog takes a JSON string; pressing a button loads its callback as a javascript:
        // URL.
        app.showAlertDialog("{\"title\":\"提示\",\"content\":\"订单已取消\",\"okText\":\"知道了\",\"okCallback\":\"App.onAlertOk\"}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).containsAll(Arrays.asList("提示", "订单已取消", "知道了")));
        alert.findViewById(R.id.positiveButton).performClick();
        assertEquals("javascript:App.onAlertOk()", loaded(web));
        assertFalse(alert.isShowing());

        app.showConfirmDialog("{\"content\":\"确认删除？\",\"okText\":\"删除\",\"cancelText\":\"取消\","
                + "\"okCallback\":\"App.remove\",\"cancelCallback\":\"App.keep()\"}");
        // The cancel callback already has parentheses and loads unchanged, while the bare
        // okCallback name above gained ().
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals("javascript:App.keep()", loaded(web));

        // The content is a JSON array inside a string; picking index 1 calls back with that item's
        // value and position, giving App.onPick(2,1).
        app.showListDialog("{\"title\":\"配送方式\",\"okCallback\":\"App.onPick\",\"content\":"
                + "\"[{\\\"name\\\":\\\"快递\\\",\\\"value\\\":\\\"1\\\"},{\\\"name\\\":\\\"自提\\\",\\\"value\\\":\\\"2\\\"}]\"}");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = (ListView) list.findViewById(R.id.list_content);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("javascript:App.onPick(2,1)", loaded(web));
        assertFalse(list.isShowing());

        app.showDateDialog("App.onDate");
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        date.updateDate(2024, Calendar.JUNE, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String call = loaded(web);
        assertTrue(call, call.matches("javascript:App\\.onDate\\(\\d+\\)"));
        // Removing every non-digit leaves the millisecond value that rebuilds the picked Date.
        Date picked = new Date(Long.parseLong(call.replaceAll("\\D", "")));
        assertEquals("2024-06-01", new SimpleDateFormat("yyyy-MM-dd").format(picked));

        // A notice shows as a toast, while the mask dialog stays up until cancelMaskDialog.
        app.showNoticeDialog("已复制", 1000);
        assertEquals("已复制", toast());
        app.showMaskDialog("加载中");
        Dialog mask = ShadowDialog.getLatestDialog();
        assertTrue(texts(mask.getWindow().getDecorView()).contains("加载中"));
        app.cancelMaskDialog();
        assertFalse(mask.isShowing());
    }

    @Test
    public void titleArrowMenusScrollAndOverlay() {
        WebAct order = orderPage();
        App app = bridge(order);
        TextView title = view(order, R.id.web_titlebar_title);
        TextView subtitle = view(order, R.id.web_titlebar_subtitle);
        ImageView arrow = view(order, R.id.web_titlebar_title_right_img);
        MyPullToRefreshWebView pull = view(order, R.id.webview);
        // Title calls are posted, so each is followed by idleFor(10) before views are read.
        app.setTgTitle("我的订单");
        idleFor(10);
        assertEquals("我的订单", title.getText().toString());
        // A plain title keeps the arrow hidden; a header title with theme 2 sets the subtitle and
        // shows the arrow.
        assertEquals(View.GONE, arrow.getVisibility());
        app.setAppHeaderTitle("{\"title\":\"连衣裙\",\"subTitle\":\"共12件\",\"theme\":2}");
        idleFor(10);
        assertEquals(Arrays.asList("连衣裙", "共12件"), Arrays.asList(title.getText().toString(), subtitle.getText().toString()));
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // Pointing the arrow up swaps its image and also disables pull-to-refresh.
        app.setAppArrowDirection("up");
        idleFor(10);
        assertEquals(R.drawable.top_icon_nav_show_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(Mode.DISABLED, pull.getMode());
        // A store name replaces the title and shows the left image.
        app.setCurStoreName("大连西安路店");
        idleFor(10);
        assertEquals("大连西安路店", title.getText().toString());
        assertEquals(View.VISIBLE, view(order, R.id.web_titlebar_title_left_img).getVisibility());

        View more = view(order, R.id.web_titlebar_right_btn_more);
        app.hideAppMenus();
        idleFor(10);
        assertEquals(View.GONE, more.getVisibility());
        app.showAppMenus();
        idleFor(10);
        more.performClick();
        // The more button calls the page's headerMenuEvent.
        assertEquals("javascript:window.App.headerMenuEvent()", loaded(web(order)));

        // Overlay off allows pulling from the start, while overlay on disables pulling.
        app.isOverlay(false);
        idleFor(10);
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        app.isOverlay(true);
        idleFor(10);
        assertEquals(Mode.DISABLED, pull.getMode());
        // The scroll is checked only after the clock has moved on by 2100.
        app.scrollTo(600);
        idleFor(2100);
        assertEquals(600, web(order).getScrollY());
    }

    @Test
    public void backHandlingAndHistory() {
        WebAct order = orderPage();
        App app = bridge(order);
        WebView web = web(order);
        // A back method set by the page takes the back key on the page.
        app.setBackMethod("App.closeLayer");
        assertTrue(keyOnPage(web, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:App.closeLayer()", loaded(web));
        // A back event runs once instead of closing the screen.
        app.tgBackEvent("event:App.confirmLeave");
        back(order);
        assertEquals("javascript:App.confirmLeave()", loaded(web));
        assertFalse(order.isFinishing());

        // The page stays in the history, asking for a reload when it shows again.
        app.addTgHistory("", "true");
        // The detail page is opened from order, which asked to stay, so order must not finish.
        String detail = page("order/detail.html?id=880001");
        tapLink(web, detail);
        WebAct detailAct = openWeb(order, detail);
        assertFalse(order.isFinishing());
        // The back method belongs to the page that set it, not to the next page.
        assertFalse(keyOnPage(web(detailAct), KeyEvent.KEYCODE_BACK));
        // A page that did not ask to stay closes when the next page opens.
        String shop = page("mall/index.html?storeId=101");
        tapLink(web(detailAct), shop);
        WebAct shopAct = openWeb(detailAct, shop);
        assertTrue(detailAct.isFinishing());
        // tgPageBack closes the shop page, leaving order open beneath it.
        bridge(shopAct).tgPageBack();
        idleFor(10);
        assertTrue(shopAct.isFinishing());
        assertFalse(order.isFinishing());
        backTo(order, null);
        // Returning to order reloads it exactly once, from the "true" passed to addTgHistory.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pageChangesLogoutAndPassword() {
        WebAct order = orderPage();
        App app = bridge(order);
        // Page code 5 opens FittingRoomAct; the started list is then cleared so unknown code 99
        // can be shown to start nothing.
        app.tgChangePage("5", "");
        started(order, FittingRoomAct.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app.tgChangePage("99", "");
        assertNull(shadowOf(order).getNextStartedActivity());

        // Code 1 with an event opens login for a result, and once a password login returns, the
        // event runs on the page.
        app.tgChangePage("1", "", "event:App.reloadCart");
        LoginAct login = (LoginAct) nextForResult(order);
        passwordLogin(login, PHONE, PASSWORD);
        returnResult(login, order);
        assertEquals("javascript:App.reloadCart()", loaded(web(order)));

        Context context = RuntimeEnvironment.getApplication();
        // Changing the password updates the stored user; logout clears both the in-memory user and
        // the stored one.
        app.tgUpdatePassword("newpass1");
        idleFor(10);
        assertEquals("newpass1", UserDao.get(context).getPassword());
        app.tgLogout();
        idleFor(10);
        assertNull(BaseApp.getUser_2());
        assertNull(UserDao.get(context));
    }

    @Test
    public void logoutDropsTheMembersCookiesFromTheReloadedPage() {
        WebAct order = orderPage();
        bridge(order).tgLogout();
        idleFor(10);
        // Reloading makes the page's cookies be set again after logout.
        order.getWebFra().reloadUrl();
        String cookies = CookieManager.getInstance().getCookie(Backend.baseUrl());
        assertTrue(cookies, cookies.contains("isLogin=false"));
        for (String name : new String[]{"token", "validate", "memberId", "cellPhone"}) {
            // The pattern matches a name= followed by a value at the start or after "; ", so each
            // member cookie must be absent or empty.
            assertFalse(cookies, cookies.matches("(.*; )?" + name + "=[^;].*"));
        }
    }

    @Test
    public void chatTopicAndWifi() {
        WebAct order = orderPage();
        App app = bridge(order);
        // The userId and name from the JSON become ChatAct's targetID and name extras.
        app.startChatWith("{\"userId\":\"guide9\",\"name\":\"导购小美\",\"portraitUri\":\"http://127.0.0.1/img/guide9.png\"}");
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatAct.class.getName(), chat.getComponent().getClassName());
        assertEquals(Arrays.asList("guide9", "导购小美"), Arrays.asList(chat.getStringExtra("targetID"), chat.getStringExtra("name")));

        app.selectTopic("夏日穿搭");
        Intent topic = shadowOf(order).getNextStartedActivity();
        assertEquals(CreateFittingShowAct.class.getName(), topic.getComponent().getClassName());
        assertEquals("夏日穿搭", topic.getStringExtra("intent.key.select.topic"));

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With no scan results showWifi only shows its message as a toast; with one network found
        // it opens the Wi-Fi settings.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        app.showWifi("附近没有免费WiFi");
        idleFor(10);
        assertEquals("附近没有免费WiFi", toast());
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("ElvaTor-Dalian-FreeWifi", "00:11:22:33:44:55", "[ESS]", -50, 2412)));
        app.showWifi("附近没有免费WiFi");
        idleFor(10);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(order).getNextStartedActivity().getAction());
    }

    /**
     * A %s slot takes the page URL; title and friendTitle differ so a test can see which one the
     * chosen platform uses.
     */
    private static final String SHARE = "{\"imgUrl\":\"img/goods/dress.jpg\",\"url\":\"%s\",\"title\":\"真丝连衣裙\","
            + "\"subTitle\":\"限时特卖 5折\",\"friendTitle\":\"好友都在买：真丝连衣裙\"}";

    /** Taps the share board entry at position. */
    private static void pick(int position) {
        // The latest dialog is the share board, and tapping an entry must close it.
        Dialog board = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) board.findViewById(R.id.share_board_grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertFalse(board.isShowing());
    }

    @Test
    public void customShareButtonAndShareBoard() {
        WebAct order = orderPage();
        App app = bridge(order);
        String link = page("product/listing.html?id=1");
        View share = view(order, R.id.web_titlebar_right_btn_share);
        assertEquals(View.GONE, share.getVisibility());
        // customShare shows the hidden share button in the title bar, which then opens the board.
        app.customShare(String.format(SHARE, link));
        idleFor(10);
        share.performClick();
        // Entry 1 is WeChat moments, which uses friendTitle as title and the page link as target.
        pick(1);
        ShareAction sent = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, sent.getPlatform());
        assertEquals("好友都在买：真丝连衣裙", sent.getTitle());
        assertEquals(link, sent.getTargetUrl());
        // The relative imgUrl is resolved through ImageUrlUtils.
        assertEquals(ImageUrlUtils.getImageUrl("img/goods/dress.jpg"), sent.getMedia().toUrl());
        // No WeChat here: the stand-in reports the share as failed.
        assertEquals(order.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        // share opens the board directly; entry 0 is WeChat friends, which uses title and subTitle
        // as its text.
        app.share(String.format(SHARE, link).replace("真丝", "亚麻"));
        idleFor(10);
        pick(0);
        sent = ShareAction.getLastShare();
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, "亚麻连衣裙", "限时特卖 5折"),
                Arrays.asList(sent.getPlatform(), sent.getTitle(), sent.getText()));
    }

    @Test
    public void payWithoutWeChatAndUnpaidAlipay() {
        WebAct order = orderPage();
        App app = bridge(order);
        // Without WeChat, pay only shows a toast and sends no pay request to the server.
        app.pay("880001", "101", "9");
        idleFor(10);
        assertEquals("手机未安装微信！", toast());
        assertTrue(Backend.order(880001).getJSONArray("payRequests").isEmpty());

        // Payment type 11 is recorded for the order at the server, and PayTask receives order info
        // with the order's out_trade_no; unpaid, a failure toast appears and the page stays.
        app.alipay("{\"paymentType\":11,\"orderId\":\"880001\"}");
        assertTrue(waitFor(() -> "支付失败".equals(toast())));
        assertEquals(Arrays.asList(11), Backend.order(880001).getJSONArray("payRequests"));
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"880001\""));
        assertFalse(order.isFinishing());

        // An order already paid needs no Alipay: its finished page opens at once.
        app.alipay("{\"paymentType\":11,\"orderId\":\"880003\"}");
        // For order 880003 the page finishes without a new PayTask call, and the order finished
        // page opens.
        assertTrue(waitFor(order::isFinishing));
        assertFalse(PayTask.getLastOrderInfo().contains("880003"));
        openWeb(order, page("purchase/orderFin.html?orderId=880003"));
    }
}
