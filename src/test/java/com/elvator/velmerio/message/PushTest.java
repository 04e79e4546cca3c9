/*
 * Ties the push client's lifecycle to login and logout, and checks the notifications that pushed
 * messages post and where tapping them leads. The push helper delivers to whatever alias the
 * client holds at that moment. After logout the alias is empty, so delivery reports false. The
 * message code decides which centre row gets its dot; an unknown code only notifies.
 */
package com.elvator.velmerio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.common.UrlUtils;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Backend;

public class PushTest extends MessageTestBase {

    @Test
    public void loginStartsPushWithTheMembersAliasAndLogoutStopsIt() throws Exception {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        String id = Backend.member(PHONE).getString("id");
        // The expected alias is the lowercase hex MD5 of "M" followed by the member id. %032x pads
        // it to 32 digits, since BigInteger drops leading zero nibbles; a digest starting with
        // 0x0a would otherwise print as 31 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(("M" + id).getBytes("UTF-8"))));
        assertTrue(JPushInterface.isInited(app()));
        assertFalse(JPushInterface.isPushStopped(app()));
        assertEquals(md5, JPushInterface.getAlias(app()));
        assertTrue(push("新券到账", 502, null));
        assertEquals(1, notifications().size());

        logout(main);
        assertTrue(JPushInterface.isPushStopped(app()));
        // Logout stops push, clears the alias to the empty string and removes posted
        // notifications, so the next push is not delivered.
        assertEquals("", JPushInterface.getAlias(app()));
        assertTrue(notifications().isEmpty());
        assertFalse(push("新券到账", 502, null));
    }

    @Test
    public void pushPostsANotificationThatOpensItsPage() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        // The page URL travels as redirectUri inside the message's data.
        String page = UrlUtils.getUrl("host", "mine/message/activity.html");
        assertTrue(push("周末满减开始了", 503, page));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("周末满减开始了", shadowOf(posted.get(0)).getContentText());
        // A category message also lights the Me tab's dot.
        assertEquals(View.VISIBLE, view(main, R.id.icon_spot).getVisibility());

        // The notification's PendingIntent wraps the intent that opens the page, and the WebView's
        // first load must be exactly the redirectUri.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(page, openPage(tap));
        // the page is the category's own: its notifications and badge are cleared
        assertTrue(notifications().isEmpty());

        // logged out, a message still under way is dropped
        logout(main);
        // This broadcast is built like the push client's own message-received intent and sent
        // straight to the app, bypassing any alias. After logout the app still posts nothing for
        // it.
        Intent late = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app().getPackageName())
                .addCategory(app().getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "迟到的消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"code\":502,\"data\":\"{}\"}");
        app().sendBroadcast(late);
        waitFor(() -> true);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void eachCategoryFlagsItsOwnBadgeAndOtherCodesOnlyNotify() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        View spot = view(main, R.id.icon_spot);
        assertFalse(shown(spot));
        push("系统通知", 600, null);
        assertFalse(shown(spot));
        // Code 600 posts a notification that has no content intent and lights no dot.
        assertEquals(null, notifications().get(0).contentIntent);
        push("", 502, null); // no text: nothing
        // An empty text posts nothing, so only the code 600 notification remains.
        assertEquals(1, notifications().size());
        // a fitting message lights the Me tab's dot while the main screen shows
        push("试衣推荐", 504, null);
        assertTrue(shown(spot));

        MessageTopListAct centre = openCentre(main);
        assertEquals("[降价通知, 优惠券消息, 活动消息, 搭配消息 *, 会话消息]", MessageCentreTest.badges(MessageCentreTest.list(centre)));
        // Row 3 is the fitting category flagged by 504. Tapping it removes that category's
        // notifications and leaves the code 600 one.
        click(MessageCentreTest.list(centre), 3);
        // the row clears its own category's notifications only
        assertEquals("系统通知", shadowOf(notifications().get(0)).getContentText());
        assertEquals(1, notifications().size());
    }
}
