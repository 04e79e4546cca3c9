package com.elvator.velmerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.fragment.LoginFra;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.service.RefreshTockenReceiver;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.MD5Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Backend;

/** Steps the account tests share: the Me tab, its login screen, taps, notices, the login state. */
public abstract class AccountBase extends AppTestBase {

    static View showMeTab(NewMainTabAct main) {
        ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).setCurrentItem(4);
        waitFor(() -> true);
        return meTab(main);
    }

    /** The Me tab's view (ids are looked up there: other tabs reuse some). */
    static View meTab(NewMainTabAct main) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof UserFra) return f.getView();
        }
        throw new AssertionError("no Me tab");
    }

    /** The login screen the Me tab's login button opens (over the paused main tabs). */
    static Activity loginFromMeTab(NewMainTabAct main) {
        showMeTab(main).findViewById(R.id.btn_login).performClick();
        return cover(started(main, LoginAct.class), main);
    }

    /** The shown screen covers the other, which the system pauses and stops. */
    static <T extends Activity> T cover(T shown, Activity covered) {
        ReflectionHelpers.callInstanceMethod(Activity.class, covered, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, covered, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
        return shown;
    }

    /** The closed screen hands its result back to the one below, which comes to the front again. */
    static void back(Activity closed, Activity to) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "performRestart", ClassParameter.from(boolean.class, true));
        returnResult(closed, to);
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        waitFor(() -> true);
    }

    static NewMainTabAct signedIn(String phone, String password) {
        NewMainTabAct main = mainTabs();
        Activity login = loginFromMeTab(main);
        passwordLogin(login, phone, password);
        back(login, main);
        return main;
    }

    /** The last activity started (by any screen) since the previous call, or null. */
    static Intent lastStarted() {
        Intent last = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = next;
        return last;
    }

    /** Opens the activity of that class the given one started (that queue also holds plain starts, e.g. the home popup). */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        final Intent[] hit = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                    hit[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(cls.getSimpleName() + " not started", hit[0]);
        return open(hit[0]);
    }

    /** Switches the login screen to the page of that class and returns its view. */
    static View page(Activity login, Class<? extends Fragment> cls) {
        view(login, cls == LoginFra.class ? R.id.common_login : R.id.quick_login).performClick();
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not shown");
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The text of the last notice (a toast with the app's own view) or plain toast. */
    static String lastNotice() {
        if (ShadowToast.getLatestToast() == null) return null;
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts(v));
    }

    static boolean requested(String path) {
        for (String r : Backend.requests()) {
            if (r.contains(path)) return true;
        }
        return false;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** What a login leaves: the member stored with the server's token, and what BaseApp.login() sets up. */
    static Member assertLoggedIn(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        Member m = UserDao.get(app);
        assertEquals(phone, m.getCellphone());
        assertEquals(Backend.member(phone).getString("token"), m.getToken());
        assertTrue(BaseApp.isLogin());
        assertTrue(UserDao.getCookie(app).getIsLogin());
        assertEquals(MD5Utils.MD5Encode("M" + m.getId()), JPushInterface.getAlias(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(RefreshTockenReceiver.ACTION_NAME, shadowOf(alarm.operation).getSavedIntent().getAction());
        return m;
    }
}
