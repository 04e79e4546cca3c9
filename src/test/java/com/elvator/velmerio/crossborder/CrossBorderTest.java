/*
 * Robolectric tests for the cross-border channel screen, reached through the first entry of the
 * home tab's channel grid and run against the Backend stub, whose data some tests edit before
 * opening the channel. Static helpers locate a tab's PullToRefreshRecyclerView by matching the
 * pager's page title against the TabBarItem argument of each TGWidgetGroupFra, then read the
 * adapter's controls list to compare row kinds with the data file. Server answers arrive over
 * HTTP, so settle runs the main looper against the real clock and waitFor polls conditions. The
 * fields main and channel hold the main tabs and the channel's controller within one test, so the
 * channel's lifecycle can be driven and the return to the main tabs checked.
 */
package com.elvator.velmerio.crossborder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.tgwidgetgroup.act.CrossBorderAct;
import com.elvator.velmerio.tgwidgetgroup.act.TGWidgetSearchAct;
import com.elvator.velmerio.tgwidgetgroup.adapter.TGWidgetGroupFraAdapter;
import com.elvator.velmerio.tgwidgetgroup.fragment.TGWidgetGroupFra;
import com.elvator.velmerio.tgwidgetgroup.model.AdPoster;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.Product;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.tgwidgetgroup.model.TabProduct;
import com.elvator.velmerio.widget.PullToRefreshRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubs.server.Backend;

/** Cross-border channel (/overseas/index.html): tabs, widget lists, paging, search and share. */
public class CrossBorderTest extends AppTestBase {

    /**
     * Tests that edit backend data set this first; openChannelScreen then reuses it instead of
     * building new tabs.
     */
    private NewMainTabAct main;
    /**
     * Kept so a test can drive the channel through pause, stop and restart.
     */
    private ActivityController<CrossBorderAct> channel;

    /** Main tabs, then the home tab's "海外直购" channel entry; waits for the first tab's list. */
    private CrossBorderAct openChannel() {
        CrossBorderAct act = openChannelScreen();
        // The wait's result is not asserted here; each test checks what it needs afterwards.
        waitFor(() -> tabTitles(act).size() > 0 && list(act, 0).getChildCount() > 0);
        return act;
    }

    private CrossBorderAct openChannelScreen() {
        if (main == null) main = mainTabs();
        // Both the grid's presence and a non-empty adapter are needed before a child can be
        // clicked.
        waitFor(() -> main.findViewById(R.id.channel_grid_view) != null
                && ((GridView) main.findViewById(R.id.channel_grid_view)).getAdapter().getCount() > 0);
        GridView grid = view(main, R.id.channel_grid_view);
        // Entry 0 of the channel grid is the cross-border channel; the assertion below checks
        // that.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A one-element array because the lambda may only capture effectively final locals; the
        // condition stores the intent as it tests it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(CrossBorderAct.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not launch started activities, so a new one is built from the captured
        // intent; setup runs it through create, start and resume.
        channel = Robolectric.buildActivity(CrossBorderAct.class, started[0]).setup();
        return channel.get();
    }

    static List<String> tabTitles(Activity act) {
        // The indicator's first child holds one view per tab; texts collects their labels in
        // order.
        return texts(((TabPageIndicator) view(act, R.id.indicator)).getChildAt(0));
    }

    static void selectTab(Activity act, int i) {
        ((ViewGroup) ((TabPageIndicator) view(act, R.id.indicator)).getChildAt(0)).getChildAt(i).performClick();
        // The pager slides to the page while the screen draws its frames.
        View window = act.getWindow().getDecorView();
        // The whole window is drawn 40 times with 16 ms idles between, about 640 ms of frames, so
        // the pager's slide is driven by drawing.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            idleFor(16);
            window.draw(new Canvas(screen));
        }
    }

    static PullToRefreshRecyclerView pull(Activity act, int i) {
        // The fragment manager can hold fragments of several tabs, so the one for index i is found
        // by title; null comes back if that tab has no view yet.
        String title = ((ViewPager) view(act, R.id.viewpager)).getAdapter().getPageTitle(i).toString();
        for (Fragment f : act.getFragmentManager().getFragments()) {
            if (f instanceof TGWidgetGroupFra && f.getView() != null
                    && ((TabBarItem) f.getArguments().getSerializable("tabBarItem")).title.equals(title)) {
                return f.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    static RecyclerView list(Activity act, int i) {
        PullToRefreshRecyclerView p = pull(act, i);
        return p == null ? null : p.getRefreshableView();
    }

    static List<BaseControl> controls(RecyclerView rv) {
        // Reads the adapter's controls field on each call, so later pages and swapped tab products
        // show up.
        return ((TGWidgetGroupFraAdapter) rv.getAdapter()).controls;
    }

    /** Kind of control a row stands for: its name, with the type for ad posters. */
    static String kind(BaseControl c) {
        // An ad poster whose data type is 3 gives "adPoster:3"; any other control gives just its
        // name.
        return c instanceof AdPoster ? c.name + ":" + ((AdPoster) c).data.type : c.name;
    }

    /** Kinds of the rows on screen that are shown with a size. */
    static Set<String> drawn(RecyclerView rv) {
        // Keeps first-seen order and drops repeats.
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Rows being removed or animated have no adapter position (-1) and are skipped, as are
            // hidden and zero-height rows.
            int pos = rv.getChildAdapterPosition(row);
            if (pos >= 0 && row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
                out.add(kind(controls(rv).get(pos)));
            }
        }
        return out;
    }

    /** Runs the main looper for about ms of real time (HTTP answers arrive meanwhile). */
    static void settle(long ms) {
        // Wall-clock time, because HTTP answers come on real threads; the looper is drained every
        // 20 ms meanwhile.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Scrolls down in small steps, as a finger would, until the list ends and no page follows. */
    static Set<String> scrollThrough(RecyclerView rv) {
        Set<String> seen = new LinkedHashSet<>();
        // Stops after 20 passes in a row where the list cannot move down, about 800 ms at the
        // bottom for a next page to arrive; any scroll resets the count.
        for (int still = 0; still < 20; ) {
            seen.addAll(drawn(rv));
            if (rv.canScrollVertically(1)) {
                // 40 px steps so rows pass through the screen one after another and each is seen
                // by drawn.
                rv.scrollBy(0, 40);
                still = 0;
            } else {
                still++;
            }
            settle(40);
        }
        return seen;
    }

    /** A finger pulling the list down from its top, through the view's own touch handling. */
    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at (100, 50), ten moves of 30 px 10 ms apart, then up at y = 350 after 120 ms: a
        // 300 px downward drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 350, 0));
        // Runs what the release posted, such as the refresh it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL of the web screen the activity started next. */
    static String openedUrl(Activity from) {
        // The next started intent must exist and target WebAct; its URL extra is returned.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WebAct.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(IntentUtils.INTENT_KEY_URL);
    }

    static JSONObject crossBorderData() {
        return Backend.data().getJSONObject("crossBorder");
    }

    /** Ids of the products in the list's two-per-row product rows, in order. */
    static List<Long> tabProductIds(RecyclerView rv) {
        List<Long> ids = new ArrayList<>();
        for (BaseControl c : controls(rv)) {
            // Product rows hold several products each; their ids are flattened in row order.
            if (c instanceof TabProduct) for (Product p : ((TabProduct) c).products) ids.add(p.data.id);
        }
        return ids;
    }

    /** Job 1: tabs and hint from the server, tab switching, every control kind of the data file draws, a row opens its URL. */
    @Test
    public void channelShowsServerTabsAndControls() {
        CrossBorderAct act = openChannel();
        // Exactly one init request, for city 2554.
        assertEquals(1, requests("/midway/overseas/index/init.android?cityId=2554"));
        assertEquals(Arrays.asList("精选", "母婴", "美妆"), tabTitles(act));
        assertEquals("搜索进口奶粉、面膜", ((EditText) view(act, R.id.et_serach)).getHint().toString());
        // Opening the channel must send a statistics hit naming the page.
        assertTrue(Backend.statHits().toString().contains("page=06.seaamoy"));

        Set<String> inData = new HashSet<>();
        // Builds the expected kinds from every page of every tab: a "product" with prop.type 2
        // counts as "tabProduct", and an adPoster takes its data type, matching kind().
        for (Object pages : crossBorderData().getJSONObject("pages").values()) {
            for (Object page : (JSONArray) pages) {
                for (Object o : (JSONArray) page) {
                    JSONObject c = (JSONObject) o;
                    JSONObject prop = c.getJSONObject("prop");
                    String name = "product".equals(c.getString("name")) && prop != null && prop.getIntValue("type") == 2
                            ? "tabProduct" : c.getString("name");
                    inData.add("adPoster".equals(name) ? name + ":" + c.getJSONObject("data").getIntValue("type") : name);
                }
            }
        }
        // Set equality, so order is ignored; every kind in the data must be drawn while scrolling
        // the first tab to its end.
        assertEquals(inData, scrollThrough(list(act, 0)));

        selectTab(act, 2);
        waitFor(() -> list(act, 2).getChildCount() > 0);
        assertEquals(2, ((ViewPager) view(act, R.id.viewpager)).getCurrentItem());
        assertEquals(1, requests("/overseas/page/beauty?page=1"));
        assertNotNull(statHit("scp", "scp", "06.seaamoy.tab.03"));
        RecyclerView beauty = list(act, 2);
        // The beauty tab's rows in order: a title, then each product's name, price and second
        // price.
        assertEquals(Arrays.asList("美妆精选", "补水面膜 10片", "¥89.0", "¥129.0", "保湿面霜 50ml", "¥320.0", "¥420.0"),
                texts(beauty));

        // The second row's rl2 is the product expected to open id 5008.
        beauty.getChildAt(1).findViewById(R.id.rl2).performClick();
        assertEquals(Backend.baseUrl() + "/product/detail.html?id=5008", openedUrl(act));
        assertNotNull(statHit("scp", "scp", "06.seaamoy.prod."));
    }

    /** Job 2: the end of the list loads the next page, the in-list tab bar swaps its products, pull-down reloads. */
    @Test
    public void pagingAndInListTabs() {
        CrossBorderAct act = openChannel();
        RecyclerView rv = list(act, 0);
        List<String> firstPage = new ArrayList<>();
        // Kinds of the first page, recorded before any further page is appended.
        for (BaseControl c : controls(rv)) firstPage.add(kind(c));

        scrollThrough(rv);
        assertEquals(1, requests("/overseas/page/choice?page=2"));
        assertTrue(controls(rv).size() > firstPage.size());
        // The tenth control of page 2 is the in-list tab bar.
        assertEquals("tabBar", controls(rv).get(firstPage.size() + 9).name);
        // The in-list tab bar selects its first tab; its products follow, paged in turn.
        assertEquals(1, requests("/overseas/page/hot?page=1"));
        assertEquals(1, requests("/overseas/page/hot?page=2"));
        // Both hot pages together give ids 5005 to 5010.
        assertEquals(Arrays.asList(5005L, 5006L, 5007L, 5008L, 5009L, 5010L), tabProductIds(rv));
        assertTrue(texts(rv).contains("复合维生素 60粒"));

        int bar = firstPage.size() + 9;
        rv.scrollToPosition(bar);
        settle(100);
        // The tab bar row holds its own RecyclerView of tab labels.
        RecyclerView tabs = rv.findViewHolderForAdapterPosition(bar).itemView.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("热卖", "新品"), texts(tabs));
        tabs.getChildAt(1).performClick();
        // Waits for the new tab's request and for its products to replace the hot ones.
        waitFor(() -> requests("/overseas/page/new?page=1") == 1 && tabProductIds(rv).get(0) == 5010L);
        // Four products of the new tab, in descending id order, in place of the six hot ones.
        assertEquals(Arrays.asList(5010L, 5009L, 5008L, 5007L), tabProductIds(rv));

        rv.scrollToPosition(0);
        settle(100);
        PullToRefreshRecyclerView ptr = pull(act, 0);
        // The drag goes to the pull-to-refresh wrapper, not the inner list.
        pullDown(ptr);
        assertTrue(ptr.isRefreshing());
        // A second request for page 1 is the reload.
        waitFor(() -> requests("/overseas/page/choice?page=1") == 2 && !ptr.isRefreshing());
        List<String> reloaded = new ArrayList<>();
        for (BaseControl c : controls(rv)) reloaded.add(kind(c));
        // After reload the list equals the first page exactly, so appended pages and tab products
        // are gone.
        assertEquals(firstPage, reloaded);
    }

    /** Job 3: the search box opens the search screen with the server's hint and hot searches. */
    @Test
    public void searchShowsHintAndHotSearches() {
        CrossBorderAct act = openChannel();
        view(act, R.id.et_serach).performClick();
        Activity search = next(act);
        assertTrue(search instanceof TGWidgetSearchAct);
        assertEquals("搜索进口奶粉、面膜", ((EditText) view(search, R.id.et_search)).getHint().toString());
        ViewGroup hot = view(search, R.id.flowlayout);
        assertEquals(Arrays.asList("奶粉", "面膜", "坚果"), texts(hot));
        hot.getChildAt(1).performClick();
        // The second hot search opens the search URL built for it.
        assertEquals(Backend.baseUrl() + "/overseas/search.html?kw=mask", openedUrl(search));
    }

    /** Search box rules: a typed keyword goes to the search URL; an empty box searches the default text. */
    @Test
    public void searchUsesKeywordOrDefaultText() {
        CrossBorderAct act = openChannel();
        view(act, R.id.et_serach).performClick();
        Activity search = next(act);
        // With the box empty, the search goes out with the default text; the keyword is
        // percent-encoded as UTF-8.
        view(search, R.id.tv_search).performClick();
        assertEquals(Backend.baseUrl() + "/overseas/search.html?kw=%E5%A5%B6%E7%B2%89", openedUrl(search));
        EditText box = view(search, R.id.et_search);
        // Padded with spaces; the expected URL carries no encoded space, so the keyword is
        // trimmed.
        box.setText(" 面霜 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Backend.baseUrl() + "/overseas/search.html?kw=%E9%9D%A2%E9%9C%9C", openedUrl(search));
    }

    /** Job 4: the more menu's share hands the server's share info to the board; home goes back to the main tabs. */
    @Test
    public void moreMenuSharesAndGoesHome() {
        CrossBorderAct act = openChannel();
        String base = Backend.baseUrl();
        // Two passes: grid position 0 shares to WEIXIN, position 1 to WEIXIN_CIRCLE, where title
        // and text are joined with "：".
        for (int platform = 0; platform < 2; platform++) {
            view(act, R.id.header_rightbtn).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(R.id.more_menu_bottom).performClick();
            Dialog board = ShadowDialog.getLatestDialog();
            GridView grid = board.findViewById(R.id.share_board_grid);
            // Position and id both set to platform, clicking that board cell.
            grid.performItemClick(grid.getChildAt(platform), platform, platform);
            ShareAction share = ShareAction.getLastShare();
            if (platform == 0) {
                assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
                assertEquals("海外直购", share.getTitle());
                assertEquals("全球好货 一站购齐", share.getText());
            } else {
                assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
                assertEquals("海外直购：全球好货 一站购齐", share.getTitle());
                assertEquals("海外直购：全球好货 一站购齐", share.getText());
            }
            assertEquals(base + "/overseas/index.html", share.getTargetUrl());
            assertEquals(base + "/img/overseas/share.jpg", share.getMedia().toUrl());
        }

        // The menu's top item goes home.
        view(act, R.id.header_rightbtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_menu_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The channel finishes while the main tabs stay, back on their first tab.
        assertTrue(act.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(0, ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).getCurrentItem());
    }

    /** No channel in the user's city: the server's message shows, and the page keeps its defaults. */
    @Test
    public void cityWithoutChannelKeepsDefaults() {
        main = mainTabs();
        JSONArray cities = Backend.data().getJSONArray("cities");
        // Removing city 2554, the city of the init request, makes the server answer without a
        // channel.
        cities.removeIf(c -> ((JSONObject) c).getLongValue("id") == 2554);
        CrossBorderAct act = openChannelScreen();
        assertTrue(waitFor(() -> "当前城市暂未开通".equals(toast())));
        assertTrue(tabTitles(act).isEmpty());
        assertEquals("搜索海外进口商品", ((EditText) view(act, R.id.et_serach)).getHint().toString());

        // Nothing to share yet: the menu's share opens no board.
        Dialog before = ShadowDialog.getLatestDialog();
        view(act, R.id.header_rightbtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_menu_bottom).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // The search screen opens with its own hint and no hot searches.
        view(act, R.id.et_serach).performClick();
        Activity search = next(act);
        // With no server hint, the search screen falls back to its own string resource.
        assertEquals(search.getString(R.string.tg_search_hint), ((EditText) view(search, R.id.et_search)).getHint().toString());
        assertEquals(View.GONE, view(search, R.id.ll_hot).getVisibility());
    }

    /** A page the server refuses shows its message and ends the pull, so a later pull loads the page. */
    @Test
    public void refusedPageCanBePulledAgain() {
        main = mainTabs();
        // The init data's third entry lists the tabs; its second item is the baby tab, whose URL
        // is pointed at "/gone?", a page the stub refuses.
        JSONObject babyTab = crossBorderData().getJSONArray("init").getJSONObject(2)
                .getJSONObject("data").getJSONArray("items").getJSONObject(1);
        babyTab.put("httpUrl", babyTab.getString("httpUrl").replace("/baby?", "/gone?"));
        CrossBorderAct act = openChannel();
        // Selecting tab 1 starts the refused load.
        selectTab(act, 1);
        assertTrue(waitFor(() -> "页面不存在".equals(toast())));

        PullToRefreshRecyclerView ptr = pull(act, 1);
        pullDown(ptr);
        assertTrue(ptr.isRefreshing());
        // A second request for the page shows the pull fired after the refusal.
        waitFor(() -> requests("/page/gone?page=1") == 2 && !ptr.isRefreshing());
        assertFalse(ptr.isRefreshing());

        JSONObject pages = crossBorderData().getJSONObject("pages");
        // Gives "gone" the baby pages so the next request succeeds.
        pages.put("gone", pages.get("baby"));
        pullDown(ptr);
        assertTrue(waitFor(() -> texts(list(act, 1)).contains("母婴精选")));
        // Three requests: the first load and two pulls.
        assertEquals(3, requests("/page/gone?page=1"));
    }

    /** When the flash sale's countdown runs out, the list reloads once the page is back in front. */
    @Test
    public void seckillEndReloadsListOnReturn() {
        main = mainTabs();
        // Sets endOffset to 300 on every secKill control in the first page of the choice tab.
        for (Object o : crossBorderData().getJSONObject("pages").getJSONArray("choice").getJSONArray(0)) {
            JSONObject c = (JSONObject) o;
            if ("secKill".equals(c.getString("name"))) c.getJSONObject("data").put("endOffset", 300);
        }
        CrossBorderAct act = openChannel();
        // Scrolls the list 200 px down.
        list(act, 0).scrollBy(0, 200);
        // The countdown ticks every 100 ms against the real clock until the sale is over.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            // Each pass settles 100 ms of real time and then calls idleFor(100), for about 2.5 s
            // in total.
            settle(100);
            idleFor(100);
        }
        // No reload while the page stays in front, even after the sale ended.
        assertEquals(1, requests("/overseas/page/choice?page=1"));

        // Driving the channel to the background and back makes the second request for the first
        // page.
        channel.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> requests("/overseas/page/choice?page=1") == 2));
    }
}
