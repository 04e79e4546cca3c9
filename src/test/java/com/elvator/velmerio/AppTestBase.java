package com.elvator.velmerio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore.Images.Media;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velmerio.codescan.MipcaActivityCapture;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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

    /** A finger tap (down, up): a disabled or unclickable view does nothing. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> true);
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

    /** The next start (by any screen) of an activity of that class, waiting up to 10 s; starts of others on the way (e.g. the update prompt) are skipped. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        assertTrue("no start of " + cls.getSimpleName(), waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    /** Opens the next activity of that class the given one started (see started). */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(started(from, cls));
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
        backTo(main, login);
        return main;
    }

    /**
     * The user comes back to the screen from one it opened, now closed: the system pauses and stops
     * the screen, then restarts it, hands it the closed one's result (when closed is not null) and
     * resumes it.
     */
    public static void backTo(Activity screen, Activity closed) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performRestart", ClassParameter.from(boolean.class, true));
        if (closed != null) returnResult(closed, screen);
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        waitFor(() -> true);
    }

    /** The text of the latest toast (the texts of its view, for the app's own notice views), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts(toast.getView()));
    }

    /** How many requests the backend has had whose line ("METHOD /path?query") contains part. */
    public static int requests(String part) {
        int n = 0;
        for (String r : Backend.requests()) if (r.contains(part)) n++;
        return n;
    }

    /**
     * Waits up to 10 s for a statistics hit of that kind whose key parameter starts with prefix (any
     * hit of the kind for a null key); the parameters of the latest such hit, or null.
     */
    public static Map<String, String> statHit(String kind, String key, String prefix) {
        List<Map<String, String>> found = new ArrayList<>();
        waitFor(() -> {
            for (Backend.Hit h : Backend.statHits()) {
                if (h.kind.equals(kind) && (key == null || String.valueOf(h.params.get(key)).startsWith(prefix))) found.add(h.params);
            }
            return !found.isEmpty();
        });
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static final int FRAME_W = 640, FRAME_H = 480;

    /** A camera preview frame (NV21, Y plane first) showing the QR code of text, or a plain grey wall. */
    public static byte[] frame(String text) {
        byte[] nv21 = new byte[FRAME_W * FRAME_H * 3 / 2];
        Arrays.fill(nv21, (byte) (text == null ? 150 : 255));
        Arrays.fill(nv21, FRAME_W * FRAME_H, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code;
            try {
                code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) nv21[(y + 90) * FRAME_W + x + 170] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * The capture screen's preview comes up and the camera shows the frame (again and again, as a
     * preview does) until the screen closes or starts another (at most 10 s); whether it did.
     */
    public static boolean show(MipcaActivityCapture scan, byte[] frame) {
        shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, FRAME_W, FRAME_H);
        Intent before = shadowOf(scan).peekNextStartedActivity();
        return waitFor(() -> {
            if (scan.getCameraManager().getCamera() != null) {
                shadowOf(scan.getCameraManager().getCamera()).invokePreviewCallback(frame);
            }
            return scan.isFinishing() || shadowOf(scan).peekNextStartedActivity() != before;
        });
    }

    /**
     * The phone's SMS store ("sms") and media store ("media"), one SQLite table each. An insert
     * notifies the URI's observers, as the phone does when an SMS arrives or a photo is scanned.
     */
    public static class PhoneStore extends ContentProvider {

        private SQLiteDatabase db;

        public static void sms() {
            Robolectric.setupContentProvider(PhoneStore.class, "sms");
        }

        public static void media() {
            Robolectric.setupContentProvider(PhoneStore.class, "media");
        }

        /** An unread SMS arrives in the inbox. */
        public static void receive(String address, String body) {
            ContentValues v = new ContentValues();
            v.put("address", address);
            v.put("body", body);
            v.put("read", 0);
            v.put("date", System.currentTimeMillis());
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        }

        /** A photo file on external storage is scanned into the media store. */
        public static void addPhoto(String path, long modified) {
            ContentValues v = new ContentValues();
            v.put(Media.DATA, path);
            v.put(Media.MIME_TYPE, "image/jpeg");
            v.put(Media.DATE_MODIFIED, modified);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, read INTEGER,"
                    + " date INTEGER, _data TEXT, mime_type TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("t", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("t", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("t", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("t", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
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
