/*
 * Drives city choice on the home tab against the stub backend, with the device placed in Dalian
 * before each test. The first test adds a city to the server list, opens the picker from the
 * action bar's left button, checks the letter groups, taps a city, and checks the stored id and
 * the reloaded home content. The second moves the device to Shenyang before the tabs start, so the
 * app stores the located city and offers a switch dialog that, once accepted, reloads home.
 * homeShows is the check both tests end on.
 */
package com.elvator.velmerio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CityOptionAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.widget.AdGroup;
import com.elvator.velmerio.widget.NormalDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.server.Backend;

/** Choosing the city from the home tab, and the city the device's position offers. */
public class CityTest extends HomeBase {

    /** Waits until the home tab shows this city's label, banner and ad block. */
    static void homeShows(View home, String city, String banner, String ad) {
        AdGroup ads = find(home, AdGroup.class);
        // The city name is the assertion message, so a failure names the expected city; only the
        // start of the label is compared.
        assertTrue(city, waitFor(() -> texts(home.findViewById(R.id.actionBarLeftBtn)).get(0).startsWith(city)
                && texts(home.findViewById(R.id.view_pager_advert)).contains(banner) && texts(ads).contains(ad)));
    }

    @Test
    public void pickerGroupsCitiesByFirstLetterAndHomeReloadsTheTappedOne() {
        // a city the server sends with a lower-case code goes under its capital letter
        Backend.data().getJSONArray("cities").add(JSON.parseObject(
                "{\"id\": 30, \"name\": \"深圳\", \"code\": \"sz\", \"latitude\": 22.5431, \"longitude\": 114.0579}"));
        // The server list is changed before the app starts, so the picker receives the added city.
        NewMainTabAct main = mainTabs();
        View home = fragment(main, HomeFraNew.class).getView();
        homeShows(home, "大连", "春装上新", "今日推荐");

        home.findViewById(R.id.actionBarLeftBtn).performClick();
        Activity picker = nextForResult(main);
        assertEquals(CityOptionAct.class, picker.getClass());
        assertEquals("大连", ((TextView) view(picker, R.id.locate_city)).getText().toString());
        ListView groups = view(picker, R.id.city_grid);
        waitFor(() -> groups.getChildCount() == 3);
        // Headers and names read flat: B 北京, D 大连, then S with 沈阳, 上海 and 深圳, whose code "sz"
        // still lands under S.
        assertEquals(Arrays.asList("B", "北京", "D", "大连", "S", "沈阳", "上海", "深圳"), texts(groups));

        // Group 2 is S; item 0 of its grid is 沈阳.
        GridView s = groups.getChildAt(2).findViewById(R.id.city_grid);
        s.performItemClick(s.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        // 2555 is Shenyang's id, the same one the located-city test checks.
        assertEquals(2555, Preference.getInt("city_id"));
        returnResult(picker, main);
        homeShows(home, "沈阳", "沈阳开业", "沈阳推荐");
    }

    @Test
    public void locatedCityIsStoredAndOfferedWhenItDiffers() {
        // This overrides the Dalian position because the base class's @Before runs first.
        LocationClient.setMockLocation(41.8000, 123.4300, "沈阳市和平区");
        NewMainTabAct main = mainTabs();
        // The dialog comes up because the located city, Shenyang, differs from the chosen one,
        // Dalian.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("您选择的城市是大连,定位的城市是沈阳 是否切换城市？",
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        assertEquals(2555, CityDao.getLocateCity(main).getId());
        // The latitude is stored as a float, so 41.8 is compared within 1e-4.
        assertEquals(41.8f, Preference.getFloat("latitude"), 1e-4);

        offer.findViewById(R.id.positiveButton).performClick();
        assertEquals(2555, Preference.getInt("city_id"));
        homeShows(fragment(main, HomeFraNew.class).getView(), "沈阳", "沈阳开业", "沈阳推荐");
    }
}
