package com.elvator.velmerio.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import stubs.server.Backend;

/** What the message, push and IM tests share. A tall screen, so every row of the lists is laid out. */
@Config(qualifiers = "h1200dp")
public abstract class MessageTestBase extends AppTestBase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What the push server sends to the member's alias: a text and its extras {code, data:"{redirectUri}"}. */
    static boolean push(String text, int code, String redirectUri) {
        String data = redirectUri == null ? "{}" : "{\\\"redirectUri\\\":\\\"" + redirectUri + "\\\"}";
        boolean sent = JPushInterface.deliverMessage(app(), JPushInterface.getAlias(app()), text,
                "{\"code\":" + code + ",\"data\":\"" + data + "\"}");
        waitFor(() -> true);
        return sent;
    }

    /** A text as the other user's app sends it, with its sender's info. */
    static TextMessage text(String from, String text) {
        TextMessage m = new TextMessage(text);
        m.setUserInfo(new UserInfo(from, "店员" + from, Uri.parse(Backend.baseUrl() + "/img/avatar/" + from + ".jpg")));
        return m;
    }

    /** Logs out the way the app offers it: the account page's JS calls app.tgLogout(). */
    static void logout(NewMainTabAct main) {
        view(main, R.id.my_profile).performClick();
        WebAct account = (WebAct) next(main);
        ((App) shadowOf(account.getWebFra().getWebView()).getJavascriptInterface("app")).tgLogout();
        waitFor(() -> true);
    }

    /** Opens the web page the intent names; returns the URL its WebView loads first. */
    static String openPage(Intent intent) {
        ActivityController<WebAct> c = Robolectric.buildActivity(WebAct.class, intent).create().start();
        String first = shadowOf(c.get().getWebFra().getWebView()).getLastLoadedUrl();
        c.postCreate(null).resume().visible();
        return first;
    }

    /** The Me tab's message icon. */
    static MessageTopListAct openCentre(NewMainTabAct main) {
        view(main, R.id.icon_info).performClick();
        return (MessageTopListAct) next(main);
    }

    /** The shown rows of the list, each as its texts, once all of the adapter's rows are laid out. */
    static List<List<String>> rows(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= list.getAdapter().getCount());
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
