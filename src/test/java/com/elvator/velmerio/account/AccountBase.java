package com.elvator.velmerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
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
import org.robolectric.shadows.ShadowAlarmManager;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Backend;

/** Steps the account tests share: the Me tab, its login screen, taps, the login state. */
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

    /** The login screen the Me tab's login button opens. */
    static Activity loginFromMeTab(NewMainTabAct main) {
        showMeTab(main).findViewById(R.id.btn_login).performClick();
        return next(main, LoginAct.class);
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
