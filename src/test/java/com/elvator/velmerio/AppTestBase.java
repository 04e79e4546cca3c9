package com.elvator.velmerio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.FittingShowManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.act.SplashAct;
import com.elvator.velmerio.act.WelcomeAct;
import com.elvator.velmerio.fragment.LoginFra;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Backend;

/** Starts the replacement backend and drives the app the way a phone would: from its launcher on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.awt.headless", "true");
        Backend.start();
    }

    @Before
    public void resetBackend() {
        Backend.reset();
        freshProcess();
    }

    /**
     * Each test stands for a new start of the app's process, so the static caches that a real
     * process would start without are dropped (Robolectric keeps classes loaded between tests).
     */
    public static void freshProcess() {
        Object[][] caches = {
                {BaseApp.class, "mUser"}, {Preference.class, "sharedPreferences"}, {UserDao.class, "mCookie"},
                {NewMainTabAct.class, "mHandler"}, {PushManager.class, "mHandler"}, {ActManager.class, "mActManager"},
                {CookiesManager.class, "mCookieManager"}, {CookiesManager.class, "domain"},
                {FittingShowManager.class, "mImages"}, {FittingPhotosManager.class, "mImages"},
                {PvStatisDao.class, "statisUrlToScpMap"}, {PvStatisDao.class, "statisUrlToScpHandle"},
                {ReflectionHelpers.loadClass(AppTestBase.class.getClassLoader(), "com.pelrovo.andsdk.update.Preference"),
                        "sharedPreferences"},
                {ReflectionHelpers.loadClass(AppTestBase.class.getClassLoader(), "android.support.design.widget.SnackbarManager"),
                        "snackbarManager"}};
        for (Object[] cache : caches) {
            ReflectionHelpers.setStaticField((Class<?>) cache[0], (String) cache[1], null);
        }
        ActManager.getInstance().getActs().clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(PvStatisDao.class, "mScpMap").clear();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it), at most 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the next activity the given one started (waiting for it up to 10 s), or null. */
    public static Activity next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : open(started[0]);
    }

    /** Launches the manifest's launcher activity and follows the screens it opens until one stays. */
    public static Activity launch() {
        Activity current = Robolectric.buildActivity(SplashAct.class).setup().get();
        while (true) {
            idleFor(2100);
            Activity following = next(current);
            if (following == null) return current;
            current = following;
        }
    }

    /** Launches the app and, on a first launch, pages through the welcome guide and taps enter. */
    public static NewMainTabAct mainTabs() {
        Activity screen = launch();
        if (screen instanceof WelcomeAct) {
            ViewPager pager = view(screen, R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            view(screen, R.id.enter).performClick();
            screen = next(screen);
        }
        return (NewMainTabAct) screen;
    }

    /** Opens the activity the given one started for a result, as the system would. */
    public static Activity nextForResult(Activity from) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return open(started[0].intent);
    }

    /** Hands the closed activity's result back to the one that asked for it. */
    public static void returnResult(Activity closed, Activity to) {
        ShadowActivity shadow = shadowOf(closed);
        shadowOf(to).receiveResult(closed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types phone and password into the login screen's password tab and taps login. */
    public static void passwordLogin(Activity loginAct, String phone, String password) {
        view(loginAct, R.id.common_login).performClick();
        View root = null;
        for (Fragment f : ((FragmentActivity) loginAct).getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFra) root = f.getView();
        }
        ((EditText) root.findViewById(R.id.username)).setText(phone);
        ((EditText) root.findViewById(R.id.password)).setText(password);
        root.findViewById(R.id.login).performClick();
        waitFor(loginAct::isFinishing);
    }

    /** Lands on the main tabs and logs in from the Me tab with a member the backend holds. */
    public static NewMainTabAct loggedIn(String phone, String password) {
        NewMainTabAct main = mainTabs();
        ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        view(main, R.id.btn_login).performClick();
        Activity login = nextForResult(main);
        passwordLogin(login, phone, password);
        returnResult(login, main);
        return main;
    }

    public static final String PHONE = "13800000001", PASSWORD = "abc123";

    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
