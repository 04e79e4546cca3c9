package com.elvator.velmerio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.fragment.StoreFra;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.widget.RecycleScrollListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Backend;

/** The stores tab of the chosen city, sorted by kind and distance from the device. */
public class StoreTabTest extends HomeBase {

    /** Each store row's texts (name, then distance when known), top to bottom. */
    static List<List<String>> rows(RecycleScrollListView list) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup content = list.getListContent();
        for (int i = 0; i < content.getChildCount() - 1; i++) {
            rows.add(texts(content.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void storesSortedMallsFirstNearestFirstUnknownLastAndOpenTheirPages() {
        // the server sends Dalian's stores unsorted: a market first, then the mall without coordinates
        JSONArray stores = Backend.data().getJSONArray("stores");
        List<Object> sent = new ArrayList<>();
        for (long id : new long[] {105, 103, 101, 104, 102}) {
            for (Object s : stores) {
                if (((JSONObject) s).getLongValue("storeId") == id) sent.add(s);
            }
        }
        stores.removeAll(sent);
        stores.addAll(0, sent);

        NewMainTabAct main = mainTabs();
        ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).setCurrentItem(1);
        View tab = fragment(main, StoreFra.class).getView();
        RecycleScrollListView list = find(tab, RecycleScrollListView.class);
        assertTrue(waitFor(() -> list.getListContent().getChildCount() == 6 && list.getHeight() > 0));
        // the located city is the chosen one: it is stored, and no switch dialog comes up
        assertEquals(2554, CityDao.getLocateCity(main).getId());
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(Arrays.asList(Arrays.asList("中山广场百货", "2.67公里"), Arrays.asList("星海购物中心", "4.37公里"),
                Arrays.asList("开发区商场"), Arrays.asList("西岗生活超市", "0.46公里"),
                Arrays.asList("甘井子超市", "8.37公里")), rows(list));

        // the switch scrolls to the first market, then back to the first mall
        int small = (int) (tab.getResources().getDimensionPixelSize(R.dimen.store_list_item_height) / 1.5f);
        tab.findViewById(R.id.header_store_type_marcket).performClick();
        idleFor(600);
        assertEquals(3 * small, list.getScrollY());
        tab.findViewById(R.id.header_store_type_mall).performClick();
        idleFor(600);
        assertEquals(0, list.getScrollY());

        // a store opens its index page, the map button the map page at the device's position
        list.getListContent().getChildAt(0).findViewById(R.id.home_store_item_img).performClick();
        Intent page = started(main, WebAct.class);
        assertEquals(Backend.baseUrl() + "/mall/index.html?storeId=102", page.getStringExtra("url"));
        list.getListContent().getChildAt(3).findViewById(R.id.home_store_item_img).performClick();
        assertEquals(Backend.baseUrl() + "/supermarket/index.html?storeId=104", started(main, WebAct.class).getStringExtra("url"));
        tab.findViewById(R.id.header_store_map).performClick();
        assertEquals(Backend.baseUrl() + "/index/map.html?longitude=121.6147&latitude=38.914",
                started(main, WebAct.class).getStringExtra("url"));
    }
}
