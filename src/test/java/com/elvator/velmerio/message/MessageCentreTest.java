/*
 * Drives the message centre from a logged-in main screen and checks its rows, dots and taps.
 * Pushed messages and IM texts are delivered before openCentre, so the list is built after they
 * arrive. Tapping a row opens its category's web page or the conversation list, and the settings
 * screen writes its toggles and clears to the stub backend. badges and rows read the laid-out
 * list; rows first waits until every adapter row has a child view, so row i and child i are the
 * same row.
 */
package com.elvator.velmerio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.PushMsgConfigAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.act.im.ConversationListAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import stubs.server.Backend;

public class MessageCentreTest extends MessageTestBase {

    /**
     * The list sits inside a pull-to-refresh wrapper, and the inner ListView holds the rows and
     * takes item clicks.
     */
    static ListView list(MessageTopListAct centre) {
        return ((PullToRefreshListView) view(centre, R.id.listview)).getRefreshableView();
    }

    /** Each row's title, with " *" when its new-message dot shows. */
    static String badges(ListView list) {
        List<String> out = new ArrayList<>();
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The first text of each row is its title. A coupon row with its dot visible gives
            // "优惠券消息 *", and the whole list prints as a bracketed, comma-separated string.
            out.add(rows.get(i).get(0) + (shown(list.getChildAt(i).findViewById(R.id.msg_menu_new)) ? " *" : ""));
        }
        return out.toString();
    }

    @Test
    public void centreListsServerCategoriesAndConversationsWithBadges() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        // Both messages arrive before the centre opens. Code 502 flags the coupon row at index 1,
        // and the text from 20002 flags the conversations row.
        push("新券到账", 502, null);
        RongIMClient.deliver("20002", text("20002", "在吗"));
        MessageTopListAct centre = openCentre(main);
        ListView list = list(centre);
        // There are four server categories, then the conversations row, which is always last here.
        assertEquals("[降价通知, 优惠券消息 *, 活动消息, 搭配消息, 会话消息 *]", badges(list));
        // Each row's texts are its title, then its subtitle.
        assertEquals("[优惠券消息, 优惠券到账与过期提醒]", rows(list).get(1).toString());

        click(list, 1);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), page.getComponent().getClassName());
        assertEquals(Backend.baseUrl() + "/mine/message/coupon.html", page.getStringExtra("url"));
        // Back on the centre after the coupon page, only the coupon dot is gone, so opening a
        // category's page clears that category's flag alone.
        backTo(centre, null);
        assertEquals("[降价通知, 优惠券消息, 活动消息, 搭配消息, 会话消息 *]", badges(list));

        // The last row opens the IM conversation list rather than a web page.
        click(list, 4);
        assertTrue(next(centre) instanceof ConversationListAct);
    }

    @Test
    public void settingsSaveEachToggleAndClearMessagesOnServerAndBadges() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        push("降价了", 501, null);
        push("搭配推荐", 504, null);
        MessageTopListAct centre = openCentre(main);
        // Code 501 flags row 0, and 504 flags row 3.
        assertEquals("[降价通知 *, 优惠券消息, 活动消息, 搭配消息 *, 会话消息]", badges(list(centre)));

        view(centre, R.id.actionBarRightBtn).performClick();
        PushMsgConfigAct settings = (PushMsgConfigAct) next(centre);
        ListView last = view(settings, R.id.list_view1), others = view(settings, R.id.list_view2);
        // The settings screen splits the categories into two lists: the fitting category sits
        // alone with its toggle off, and the other three sit together with theirs on.
        assertEquals("[[搭配消息, 关]]", rows(last).toString());
        assertEquals("[[降价通知, 开], [优惠券消息, 开], [活动消息, 开]]", rows(others).toString());

        // This turns off the first category and turns on the fitting one. Each change is saved to
        // the server on its own.
        others.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        last.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        // The save is asynchronous, so this waits until both keys have reached the member's
        // msgConfig. The first category is stored under "1" and the fitting one under "4".
        assertTrue(waitFor(() -> Backend.member(PHONE).getJSONObject("msgConfig").size() == 2));
        assertFalse(Backend.member(PHONE).getJSONObject("msgConfig").getBooleanValue("1"));
        assertTrue(Backend.member(PHONE).getJSONObject("msgConfig").getBooleanValue("4"));

        // The two pushes above left two messages stored on the server.
        assertEquals(2, Backend.messages(PHONE).size());
        view(settings, R.id.btn_clear_msg).performClick();
        // Clearing asks for confirmation first, and its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(waitFor(() -> Backend.messages(PHONE).isEmpty()));
        backTo(centre, null);
        assertEquals("[降价通知, 优惠券消息, 活动消息, 搭配消息, 会话消息]", badges(list(centre)));
    }

    @Test
    public void aFailedQueryStillListsTheConversationsRow() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        // With the token revoked, the centre's category query fails.
        Backend.revokeToken(PHONE);
        MessageTopListAct centre = openCentre(main);
        // Only the conversations row remains, so it moves to index 0, and a toast asks the user to
        // log in.
        assertEquals("[会话消息]", badges(list(centre)));
        assertEquals("请先登录", toast());
        click(list(centre), 0);
        assertTrue(next(centre) instanceof ConversationListAct);
    }
}
