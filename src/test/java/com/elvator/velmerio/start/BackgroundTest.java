/*
 * Covers work done outside the screens. LocalService and GuardService, which runs in its own
 * ":GuardService" process, start and bind each other and restart whichever one stops. The crash
 * handler writes a report, uploads it by FTP to the stub server and ends the process. Opening
 * screens and tapping send page-view and click statistics. Running processes, service binders and
 * uncaught exceptions are staged by hand through Robolectric shadows in the helpers below.
 * services() also clears what it reads, so each check sees only the starts since the previous
 * call.
 */
package com.elvator.velmerio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.baidu.location.LocationClient;
import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.MoreAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.common.StatisticsUrlUtils;
import com.elvator.velmerio.exception.AppCrashHandler;
import com.elvator.velmerio.service.GuardService;
import com.elvator.velmerio.service.LocalService;
import com.elvator.velmerio.service.MonsterService;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.SysUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.server.Backend;

/** The keep-alive service pair, crash reports, page-view and click statistics. */
public class BackgroundTest extends AppTestBase {

    /**
     * This is captured when the test instance is built, before newProcess installs the app's
     * handler.
     */
    private final Thread.UncaughtExceptionHandler runtimeHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(runtimeHandler);
        // The statistics test changes the mock location, so it is set back here.
        LocationClient.setMockLocation(39.915, 116.404, "Dongcheng District, Beijing");
    }

    @Test
    public void appStartsLocalServiceAndThePairRestartsWhicheverIsStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At start, the app has asked for LocalService alone.
        assertEquals(Arrays.asList("LocalService"), services());

        // the system runs the services it was asked to start; each one's binder answers binds to it
        String main = app.getPackageName(), guardProcess = main + ":GuardService";
        processes(main);
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create();
        // From here on, binds to either class return that service's own binder.
        IBinder localBinder = serve(local.get(), LocalService.class), guardBinder = serve(guard.get(), GuardService.class);

        // (Robolectric lists a bind among the started services too: start + bind)
        local.startCommand(0, 1);
        // LocalService finds no guard process, so it starts GuardService and binds it, which
        // counts twice.
        assertEquals("no guard process: started and bound", Arrays.asList("GuardService", "GuardService"), services());
        processes(main, guardProcess);
        guard.startCommand(0, 1);
        // With the main process running, GuardService only binds LocalService.
        assertEquals("main process runs: only bound", Arrays.asList("LocalService"), services());
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> binds = shadowOf(app).getBoundServiceConnections();
        // Idling connects both binds. Index 0 is LocalService's connection to the guard, and index
        // 1 is the guard's connection to LocalService.
        assertEquals(2, binds.size());

        // the main process stops the guard; the system then reports the binding to it lost
        MonsterService.Stub.asInterface(localBinder).stopService();
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        processes(main);
        binds.get(0).onServiceDisconnected(new ComponentName(app, GuardService.class));
        // The guard process is gone when the loss is reported, so LocalService starts and binds it
        // again.
        assertEquals("local starts the guard again", Arrays.asList("GuardService", "GuardService"), services());

        // and the other way: the main process is gone, the guard starts LocalService again
        MonsterService.Stub.asInterface(guardBinder).stopService();
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        processes(guardProcess);
        binds.get(1).onServiceDisconnected(new ComponentName(app, LocalService.class));
        // With only the guard process left, its lost binding makes it start and bind LocalService.
        assertEquals("guard starts local again", Arrays.asList("LocalService", "LocalService"), services());
    }

    @Test
    public void uncaughtExceptionOnMainThreadIsUploadedByFtpDeletedAndEndsTheProcess() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        newProcess(app);
        assertTrue("the app as built takes over uncaught exceptions",
                Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        // The ANDROID_ID becomes the prefix of the uploaded report's file name.
        String device = phoneId(app);
        long before = System.currentTimeMillis();
        crashOnMainThread(new IllegalStateException("boom on main"));

        // The server stores reports under year and month, then day.
        String day = new SimpleDateFormat("yyyyMM/dd").format(new Date());
        File folder = new File(Backend.ftpRoot(), "log/tgou/android/" + day);
        assertTrue(waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
        // This matches files named id_millis.err, with millis no earlier than the crash, so
        // reports from earlier runs are excluded. The substring skips the id and its underscore,
        // and drops ".err".
        File[] logs = folder.listFiles((dir, name) -> name.matches(device + "_\\d+\\.err")
                && Long.parseLong(name.substring(device.length() + 1, name.length() - 4)) >= before);
        assertEquals(1, logs.length);
        String report = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report, report.startsWith("STACK_TRACE") && report.contains("boom on main"));
        // The local name is the part after the last underscore, so "id_123.err" gives "123.err".
        // That file is gone once uploaded.
        String local = logs[0].getName().substring(logs[0].getName().lastIndexOf('_') + 1);
        assertFalse("deleted after upload", new File(app.getExternalFilesDir(null), local).exists());
    }

    @Test
    public void aReportTheFtpServerRefusesStaysOnTheDeviceAndTheProcessStillEnds() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        newProcess(app);
        phoneId(app);
        // With a wrong password the server refuses the upload. The report stays in the app's
        // external files directory, yet the process is still killed.
        StatisticsUrlUtils.setStatisticsFtpPasswd("not-the-password");
        crashOnMainThread(new IllegalStateException("boom"));

        assertTrue(waitFor(() -> ShadowProcess.wasKilled(Process.myPid())));
        File[] kept = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".err"));
        assertEquals(1, kept.length);
        assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.ISO_8859_1).contains("boom"));
    }

    @Test
    public void openingScreensSendsPageViewsAndTappingSendsItsScpCode() {
        // These coordinates come back in page-view hits as lon and lat.
        LocationClient.setMockLocation(38.914, 121.6147, "大连市中山区");
        Application app = RuntimeEnvironment.getApplication();
        NewMainTabAct main = mainTabs();
        String device = SysUtils.getDeviceid(app), session = UserDao.getCookie(app).getTgs_session();

        Map<String, String> home = statHit("tgs", "page", "01.M");
        assertEquals(Backend.baseUrl() + "/index.html", home.get("or"));
        // The home page view carries the device id, the value 2554, the session and the platform.
        assertEquals(Arrays.asList(device, "2554", session, "android"),
                Arrays.asList(home.get("uu"), home.get("ci"), home.get("sn"), home.get("gl")));

        ((ViewPager) view(main, R.id.ab_bottom_tab_pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(statHit("tgs", "page", "05.MI"));
        view(main, R.id.more).performClick();
        // A click hit's scp is the page code and element path, followed by a five-character
        // lowercase suffix.
        assertTrue(statHit("scp", null, null).get("scp").matches("05\\.MI\\.sset\\.01\\.[a-z0-9]{5}"));
        Activity more = next(main);
        assertTrue(more instanceof MoreAct);
        Map<String, String> moreView = statHit("tgs", "or", Backend.baseUrl() + "/mine/more.html");
        // The More page's hit adds the mock location's longitude and latitude.
        assertEquals(Arrays.asList(device, "2554", session, "121.6147", "38.914"), Arrays.asList(moreView.get("uu"),
                moreView.get("ci"), moreView.get("sn"), moreView.get("lon"), moreView.get("lat")));
    }

    // ---------------------------------------------------------------- helpers

    /** The processes the system reports as running. */
    private static void processes(String... names) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        // Each process is listed with pid 1 and no package list, and the list replaces whatever
        // was set before.
        for (String name : names) list.add(new ActivityManager.RunningAppProcessInfo(name, 1, null));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /** Makes binds to that service class reach the service's own binder. */
    private static IBinder serve(android.app.Service service, Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        // onBind is called directly, and the shadow maps this intent so a bindService for it
        // returns this binder.
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        return binder;
    }

    /** The services started (or bound) since the last call, by class name. */
    private static List<String> services() {
        List<String> names = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Strips the package, so ".service.LocalService" becomes "LocalService".
            names.add(i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return names;
    }

    /** A new process: the crash handler is made anew at start. */
    private static void newProcess(BaseApp app) {
        // Clearing the static handler makes onCreate install it again, as it would at a fresh
        // process start.
        ReflectionHelpers.setStaticField(AppCrashHandler.class, "crashHandler", null);
        app.onCreate();
    }

    /** A phone has an ANDROID_ID and answers Settings.System "android_id" from Settings.Secure; Robolectric has none. */
    private static String phoneId(Context app) {
        String id = "5e1f0c2a9b7d4e61";
        // The id is written to both tables, since the app may read it from either.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Throws on the main thread; what nothing catches there goes to the thread's uncaught handler. */
    private static void crashOnMainThread(RuntimeException crash) {
        new android.os.Handler(Looper.getMainLooper()).post(() -> {
            throw crash;
        });
        try {
            // Idling rethrows, in the test thread, the exception thrown by the posted runnable.
            // Handing it to the default handler mirrors what a real main looper does with an
            // exception nothing catches.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException uncaught) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), uncaught);
        }
    }
}
