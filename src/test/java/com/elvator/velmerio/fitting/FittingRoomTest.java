package com.elvator.velmerio.fitting;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.json.NewAdListVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;

/** Fitting room list: pages, login, delete, buy, product detail and share. */
public class FittingRoomTest extends FittingTestBase {

    /** Taps the home channel whose link ends with the path. */
    static boolean clickChannel(View v, String path) {
        if (v instanceof GridView && v.getId() == R.id.channel_grid_view) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((NewAdListVo.Data.AdModel) grid.getAdapter().getItem(i)).getClickUrl().endsWith(path)) {
                    return grid.performItemClick(null, i, i);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickChannel(((ViewGroup) v).getChildAt(i), path)) return true;
        }
        return false;
    }

    /** Logged out, the home channel opens the room on its login layout; after login the records show, 10 a page. */
    @Test
    public void listPagesAndRefreshesAfterLogin() {
        NewMainTabAct main = mainTabs();
        assertTrue(clickChannel(main.getWindow().getDecorView(), "/fitting/myRoom.html"));
        Activity room = next(main, FittingRoomAct.class);
        assertEquals(View.VISIBLE, view(room, R.id.login_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(room, R.id.content).getVisibility());

        view(room, R.id.login).performClick();
        Activity login = nextForResult(room);
        assertTrue(login instanceof LoginAct);
        getInstrumentation().callActivityOnPause(room);
        passwordLogin(login, PHONE, PASSWORD);
        returnResult(login, room);
        getInstrumentation().callActivityOnResume(room);
        ListView list = list(room);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));
        assertEquals(View.GONE, view(room, R.id.login_layout).getVisibility());
        assertEquals(Backend.fittings(PHONE).get(0).getLongValue("id"), row(room, 0).id);

        pull(room, -400);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12));
        assertEquals(Backend.fittings(PHONE).get(11).getLongValue("id"), row(room, 11).id);

        Backend.fittings(PHONE).get(0).put("imageUrl", "fitting/201801/07/renamed.jpg");
        pull(room, 400);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 10
                && "fitting/201801/07/renamed.jpg".equals(row(room, 0).imageUrl)));
    }

    /** Long-press a row and confirm: the server drops the record and the row goes. */
    @Test
    public void deleteRecord() {
        FittingRoomAct room = fittingRoom();
        long id = row(room, 1).id;
        rowView(room, 1).performLongClick();
        idleFor(100);
        dialogView(R.id.root).performClick();
        assertTrue(waitFor(() -> list(room).getAdapter().getCount() == 9));
        assertEquals(11, Backend.fittings(PHONE).size());
        assertFalse(Backend.fittings(PHONE).stream().anyMatch(f -> f.getLongValue("id") == id));
        for (int i = 0; i < 9; i++) assertTrue(row(room, i).id != id);
    }

    /** Buy pre-orders and opens the pre-order page; no stock shows the message; a tap opens the product page. */
    @Test
    public void buyAndProductDetail() {
        FittingRoomAct room = fittingRoom();
        rowView(room, 0).findViewById(R.id.buy).performClick();
        String url = started(room, WebAct.class).getStringExtra(IntentUtils.INTENT_KEY_URL);
        // the web screen adds the scheme to the app's host
        assertTrue(url, url.startsWith(UrlUtils.getHost() + "/purchase/preorder.html?source=1&activityProductId=5001"
                + "&quantity=1&skuId=500102&storeId=101"));
        assertTrue(Backend.requests().contains("POST /order/publics/tgouOrder/newPreOrder"));
        // a list reload after the buy can still be abandoned with back
        pull(room, 400);
        idleFor(100);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        assertEquals(500103, row(room, 5).fkProductSkuId);
        rowView(room, 5).findViewById(R.id.buy).performClick();
        assertTrue(waitFor(() -> "很抱歉，您选择的色号无货，请重新选择".equals(toast())));

        rowView(room, 2).findViewById(R.id.photo).performClick();
        assertEquals(Backend.baseUrl() + "/product/listing.html?id=5002&storeId=101&kuaiJie=true",
                started(room, WebAct.class).getStringExtra(IntentUtils.INTENT_KEY_URL));
    }

    /** A record whose photo the image host does not serve yet (still uploading) can be shared too. */
    @Test
    public void shareWhilePhotoNotServed() {
        Backend.fittings(PHONE).get(0).put("imageUrl", "fitting/201801/09/uploading.jpg");
        FittingRoomAct room = fittingRoom();
        View row = rowView(room, 0);
        assertTrue(waitFor(() -> Backend.requests().contains("GET /img/fitting/201801/09/uploading.jpg")));
        idleFor(500);
        row.findViewById(R.id.share).performClick();
        idleFor(100);
        assertEquals(7, ((GridView) dialogView(R.id.share_board_grid)).getAdapter().getCount());
    }
}
