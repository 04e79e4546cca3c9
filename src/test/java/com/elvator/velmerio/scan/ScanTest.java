/*
 * Exercises the QR capture screen against Robolectric's camera, surface and media shadows.
 * openCapture grants the camera, taps the home tab's scan button and reports the preview surface's
 * size, which lets the camera open. Preview frames are then fed in, and returnResult hands the
 * decoded text back to whichever screen asked for it. Home scans are saved to the history with
 * _scan=android added, and the history screen lists, reopens and clears them. Further tests cover
 * a web page's own scan, a refused camera permission, releasing and reopening the camera across
 * pause and stop, the idle timeout, and day labels counted from local midnight.
 */
package com.elvator.velmerio.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CodeScanActivity;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.OutWebAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.storage.ScanHistoryDao;
import com.elvator.velmerio.storage.ScanHistoryModel;
import com.elvator.velmerio.tgwidgetgroup.act.CrossBorderAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.server.Backend;

/** The QR capture screen fed by the host camera's preview frames, scan history, scan from a web page. */
public class ScanTest extends AppTestBase {

    /**
     * Every media player the app creates during a test is collected here by the create listener,
     * and the beep counts as heard when any of them reaches STARTED.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void host() {
        // the sound system plays any clip; the app's players are watched to hear the beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static <T extends Fragment> T fragment(Activity main, Class<T> cls) {
        // Returns the first fragment of that class. If none exists, it throws AssertionError
        // naming the class, so the test fails with a clear message.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps the home tab's scan button; the capture screen opens with the camera allowed and its surface ready. */
    static CodeScanActivity openCapture(NewMainTabAct main) {
        // The permission must be granted before the screen starts; without it the camera stays
        // null, as the permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment(main, HomeFraNew.class).getView().findViewById(R.id.actionBarRightBtn).performClick();
        // The screen is opened for a result, so its decoded text comes back to main.
        CodeScanActivity scan = (CodeScanActivity) nextForResult(main);
        // The camera is opened only once the surface reports its size, as the reopen test shows.
        shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, FRAME_W, FRAME_H);
        return scan;
    }

    /** Scans text from the home tab and returns the screen the home tab opens for it. */
    static Activity scanFromHome(NewMainTabAct main, String text) throws Exception {
        CodeScanActivity scan = openCapture(main);
        // show must report the frame as decoded; main then starts the screen for the returned
        // text, and next picks it up.
        assertTrue(show(scan, frame(text)));
        returnResult(scan, main);
        return next(main);
    }

    @Test
    public void homeScanBeepsSavesAndOpensTheCode() throws Exception {
        NewMainTabAct main = mainTabs();
        CodeScanActivity scan = openCapture(main);
        // a frame without a code: nothing is decoded, no beep, the screen keeps scanning
        shadowOf(scan.getCameraManager().getCamera()).invokePreviewCallback(frame(null));
        idleFor(500);
        assertFalse(scan.isFinishing());
        assertTrue(players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));

        String url = Backend.baseUrl() + "/activity/spring.html";
        assertTrue(show(scan, frame(url)));
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        assertTrue(shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        returnResult(scan, main);

        Activity page = next(main);
        assertTrue(page instanceof WebAct);
        // The opened and saved URL gains _scan=android. It is added with "?" here because this URL
        // had no query.
        assertEquals(url + "?_scan=android", page.getIntent().getStringExtra("url"));
        List<ScanHistoryModel> history = ScanHistoryDao.getAll(main);
        assertEquals(1, history.size());
        assertEquals(url + "?_scan=android", history.get(0).getUrl());

        // an own page the app shows natively opens that screen
        assertTrue(scanFromHome(main, Backend.baseUrl() + "/overseas/index.html") instanceof CrossBorderAct);
        assertEquals(2, ScanHistoryDao.getAll(main).size());
    }

    static List<String> row(ListView list, int position) {
        // The row view is built straight from the adapter, so rows outside the laid-out list can
        // be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void historyShowsNewestFirstWithTitlesReopensAndClears() throws Exception {
        NewMainTabAct main = mainTabs();
        // This URL already has a query, so the marker is added with "&", as row 1 shows.
        String foreign = "http://shop.example.org/item?id=5";
        String own = Backend.baseUrl() + "/activity/spring.html";
        assertTrue(scanFromHome(main, foreign) instanceof OutWebAct);
        WebAct page = (WebAct) scanFromHome(main, own);
        WebView web = page.getWebFra().getWebView();
        // the page the screen loaded is shown, and the WebView reports its title
        shadowOf(web).pushEntryToHistory(page.getWebFra().getUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "春装上新");

        CodeScanActivity scan = openCapture(main);
        view(scan, R.id.his).performClick();
        Activity history = nextForResult(scan);
        ListView list = view(history, R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("春装上新", "今天"), row(list, 0));
        assertEquals(Arrays.asList(foreign + "&_scan=android", "今天"), row(list, 1));

        // a tap opens the older code again and makes it the newest
        list.performItemClick(null, 1, 1);
        // The history screen returns the code to the capture screen, which finishes and passes it
        // on to main.
        returnResult(history, scan);
        assertTrue(scan.isFinishing());
        returnResult(scan, main);
        Activity again = next(main);
        assertTrue(again instanceof OutWebAct);
        assertEquals(foreign + "&_scan=android", again.getIntent().getStringExtra("url"));
        // Reopening moved the foreign code to index 0.
        assertEquals(foreign + "&_scan=android", ScanHistoryDao.getAll(main).get(0).getUrl());

        // delete, confirmed in the bottom dialog, clears the history
        scan = openCapture(main);
        view(scan, R.id.his).performClick();
        history = nextForResult(scan);
        view(history, R.id.history_delete).performClick();
        // Deleting takes a confirmation in the bottom dialog, after which the history screen
        // closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.scan_history_clear_dialog_delete_btn).performClick();
        assertTrue(history.isFinishing());
        assertTrue(ScanHistoryDao.getAll(main).isEmpty());
        scan = openCapture(main);
        view(scan, R.id.his).performClick();
        history = nextForResult(scan);
        // With nothing saved, the empty view shows and the delete button is gone.
        assertEquals(View.VISIBLE, view(history, R.id.history_empty).getVisibility());
        assertEquals(View.GONE, view(history, R.id.history_delete).getVisibility());
    }

    @Test
    public void webPageScanLoadsTheCodeInThatPage() throws Exception {
        NewMainTabAct main = mainTabs();
        WebAct page = (WebAct) scanFromHome(main, Backend.baseUrl() + "/activity/spring.html");
        WebView web = page.getWebFra().getWebView();
        ((App) shadowOf(web).getJavascriptInterface("app")).codeScan();
        CodeScanActivity scan = (CodeScanActivity) nextForResult(page);
        shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, FRAME_W, FRAME_H);
        String url = Backend.baseUrl() + "/activity/summer.html?storeId=101";
        assertTrue(show(scan, frame(url)));
        returnResult(scan, page);
        // A code of the app's own site loads in the same WebView.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a code of another site opens outside, as a link in the page would, and the page stays
        ((App) shadowOf(web).getJavascriptInterface("app")).codeScan();
        scan = (CodeScanActivity) nextForResult(page);
        shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, FRAME_W, FRAME_H);
        assertTrue(show(scan, frame("http://shop.example.org/item?id=5")));
        returnResult(scan, page);
        assertTrue(next(page) instanceof OutWebAct);
        // The page's last loaded URL is still the summer page's.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutCameraPermissionTheScreenOffersTheAppSettings() throws Exception {
        NewMainTabAct main = mainTabs();
        // No camera grant here, so even after the surface reports its size the camera stays null
        // and a permission request is made.
        fragment(main, HomeFraNew.class).getView().findViewById(R.id.actionBarRightBtn).performClick();
        CodeScanActivity scan = (CodeScanActivity) nextForResult(main);
        shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, FRAME_W, FRAME_H);
        assertNull(scan.getCameraManager().getCamera());
        // the user refuses the camera in the system's permission dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The refusal is fed back as the system's permission dialog would deliver it.
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(100);
        assertNull(scan.getCameraManager().getCamera());
        // A snackbar shows the not-granted text, and its action opens the system's details screen
        // for this package.
        assertTrue(texts(scan.getWindow().getDecorView()).contains(scan.getString(R.string.camera_permission_not_granted)));
        view(scan, android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elvator.velmerio", settings.getDataString());
    }

    @Test
    public void coveredAndUncoveredTheScreenReopensTheCameraAndStillClosesWhenIdle() throws Exception {
        NewMainTabAct main = mainTabs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment(main, HomeFraNew.class).getView().findViewById(R.id.actionBarRightBtn).performClick();
        // The screen is built through a controller so its lifecycle can be driven step by step.
        ActivityController<CodeScanActivity> c = Robolectric.buildActivity(CodeScanActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        CodeScanActivity scan = c.get();
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) view(scan, R.id.preview_view)).getFakeSurfaceHolder();
        surface.emitSurfaceChanged(0, FRAME_W, FRAME_H);
        Camera first = scan.getCameraManager().getCamera();

        // the history screen covers it: the camera is let go, the surface goes away; then back again
        view(scan, R.id.his).performClick();
        // This copies what the system does when another screen covers this one: pause, surface
        // destroyed, then stop. The callbacks are copied so the loop is unaffected if one removes
        // itself.
        c.pause();
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) callback.surfaceDestroyed(surface);
        c.stop();
        assertTrue(shadowOf(first).isReleased());
        assertNull(scan.getCameraManager().getCamera());
        // After restart and resume, a new surface size yields a new camera that is previewing.
        c.restart().resume();
        surface.emitSurfaceChanged(0, FRAME_W, FRAME_H);
        Camera second = scan.getCameraManager().getCamera();
        assertNotNull(second);
        assertTrue(shadowOf(second).isPreviewing());

        // left alone with nothing to scan, the screen closes after five minutes
        idleFor(4 * 60 * 1000);
        assertFalse(scan.isFinishing());
        // At 301 s in total, the idle limit has passed and the screen is finishing.
        idleFor(61 * 1000);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void historyDaysCountFromLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        // the phone's zone is one where it is about noon now, so UTC midnight falls between local
        // midnight and now, or between last night and local midnight
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // Picks an offset that makes local time about noon, truncated to whole minutes. If now is
        // 06:00 UTC, then now % day is 21,600,000 and offset = 43,200,000 − 21,600,000 = +6 h. At
        // 18:00 UTC it gives −6 h. Either way local time is 12:00.
        int offset = (int) ((day / 2 - now % day) / 60000 * 60000);
        TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
        try {
            NewMainTabAct main = mainTabs();
            // (now + offset) % day is the time since local midnight. With now at 06:00 UTC and
            // offset +6 h, that is 12 h, so midnight falls at 18:00 UTC the day before, which is
            // 00:00 local.
            long midnight = now - (now + offset) % day;
            // The three times are half an hour after local midnight (today), half an hour before
            // it (yesterday), and three days back (shown as a date).
            long[] scanned = {midnight + 1800000, midnight - 1800000, midnight - 3 * day + 1800000};
            for (int i = 0; i < scanned.length; i++) {
                ScanHistoryModel model = new ScanHistoryModel();
                model.setUrl(Backend.baseUrl() + "/activity/" + i + ".html?_scan=android");
                model.setDate(scanned[i]);
                ScanHistoryDao.save(main, model);
            }
            CodeScanActivity scan = openCapture(main);
            view(scan, R.id.his).performClick();
            ListView list = view(nextForResult(scan), R.id.history_list);
            assertEquals("今天", row(list, 0).get(1));
            assertEquals("昨天", row(list, 1).get(1));
            // Entries older than yesterday show as yyyy-MM-dd in the default zone, which is the
            // one set above.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(scanned[2])), row(list, 2).get(1));
        } finally {
            // The default zone is shared by the whole JVM, so it is put back even when a check
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
