/*
 * Drives the app's launch under Robolectric, from the splash screen through the welcome guide, the
 * splash ad, the main tabs and the update dialog. Each test builds the splash or main tab
 * activity, then moves the main looper clock or polls with waitFor until background work lands. It
 * then checks the next started activity, views, preferences and the Backend's recorded requests.
 * Backend data and files are changed before a launch so the app sees a different server answer,
 * such as an ad module removed or a higher update versionCode. Later steps in a test rely on state
 * left by earlier ones, such as saved preferences.
 */
package com.elvator.velmerio.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.AdvAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.SplashAct;
import com.elvator.velmerio.act.WelcomeAct;
import com.elvator.velmerio.common.JavaScriptInterface;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.fragment.BaseFra;
import com.elvator.velmerio.fragment.BuyerShowFra;
import com.elvator.velmerio.fragment.CouponFra;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.fragment.StoreFra;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.UpyunFtpConfigInfo;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.widget.bottom.AbBottomTabView;
import com.pelrovo.andsdk.update.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Backend;

/** The start path from the launcher: splash, welcome guide, splash ad, main tabs, update check. */
public class StartTest extends AppTestBase {

    /**
     * Widget ids come from the update library's own R class, because the update dialog's views are
     * not in the app's R.
     */
    private static final int UPD_CONTENT = com.pelrovo.andsdk.update.R.id.update_dialog_content;
    private static final int UPD_UPDATE = com.pelrovo.andsdk.update.R.id.update_dialog_update_btn;
    private static final int UPD_CANCEL = com.pelrovo.andsdk.update.R.id.update_dialog_cancel_btn;
    private static final int UPD_IGNORE = com.pelrovo.andsdk.update.R.id.update_dialog_ignore;


    /**
     * A fresh install: the splash stores four hot cities and a four-digit session, and only the
     * last page of the welcome guide offers the way into the main tabs.
     */
    @Test
    public void firstLaunchSavesHotCitiesAndSessionThenTheWelcomeGuideLeadsToTheMainTabs() {
        Application app = RuntimeEnvironment.getApplication();
        SplashAct splash = splash();
        // waitFor polls because the cities are stored by background work; the size of 4 matches
        // the four entries checked next.
        assertTrue(waitFor(() -> CityDao.getList(app).size() == 4));
        List<String> cities = new ArrayList<>();
        // Each city is flattened to "id name code" so containsAll can compare them whatever order
        // they were stored in.
        for (HotCity c : CityDao.getList(app)) cities.add(c.getId() + " " + c.getName() + " " + c.getCode());
        assertTrue(cities.containsAll(Arrays.asList("2554 大连 DL", "2555 沈阳 SY", "10 北京 BJ", "20 上海 SH")));
        String session = UserDao.getCookie(app).getTgs_session();
        // The session is the failure message, so a failed check shows the value that did not match
        // four digits.
        assertTrue(session, session.matches("\\d{4}"));

        // The welcome screen is only looked for after the looper clock has moved on by 2100.
        idleFor(2100);
        Activity welcome = next(splash);
        assertTrue(welcome instanceof WelcomeAct);
        ViewPager pager = view(welcome, R.id.view_pager);
        View enter = view(welcome, R.id.enter);
        assertEquals(5, pager.getAdapter().getCount());
        // Pages 0 to 3 must keep the enter button GONE and only page 4, the last of five, shows
        // it, so the loop checks both sides of that rule.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page);
            assertEquals("page " + page, page == 4 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
        enter.performClick();
        assertTrue(next(welcome) instanceof NewMainTabAct);
    }

    /**
     * Mounted storage and granted write permission let the ad image be saved; three later launches
     * then cover skip, timeout and no ad.
     */
    @Test
    public void laterLaunchShowsTheDownloadedAdUntilSkipOrTimeoutAndWithoutAdGoesStraightToTheMainTabs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firstLaunch();

        AdvAct adv = adLaunch();
        // The bytes served from the FTP root are compared with the file named in AdvAct's img_path
        // extra, so the ad must have been downloaded unchanged.
        byte[] served = Files.readAllBytes(new File(Backend.ftpRoot(), "ad/splash.jpg").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(adv.getIntent().getStringExtra("img_path")).toPath()));
        view(adv, R.id.tv_skip).performClick();
        assertTrue(next(adv) instanceof NewMainTabAct);
        // Skipping must also have sent a stat request carrying these values.
        assertNotNull(statHit("scp", "scp", "01.STAR.bounce.01."));

        AdvAct timed = adLaunch();
        ImageView image = view(timed, R.id.iv_adv);
        // Picasso hands decoded images over in batches after a short delay, so the clock must move
        assertTrue(waitFor(() -> {
            idleFor(10);
            return image.getDrawable() != null;
        }));
        // With no skip, moving the clock on lets AdvAct itself lead to the main tabs.
        idleFor(2100);
        assertTrue(next(timed) instanceof NewMainTabAct);

        // Removing every ad module with pageType 9 from the server data leaves the splash without
        // an ad, so it goes straight to the main tabs.
        Backend.data().getJSONArray("adModules").removeIf(m -> ((JSONObject) m).getIntValue("pageType") == 9);
        SplashAct plain = splash();
        idleFor(2100);
        assertTrue(next(plain) instanceof NewMainTabAct);
    }

    /**
     * Storage is mounted but write permission is not granted, so the splash asks for it; a denial
     * still continues to the main tabs.
     */
    @Test
    public void adWithoutStoragePermissionAsksForItAndADenialOpensTheMainTabs() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        firstLaunch();
        SplashAct splash = splash();
        // The ad image download is awaited first, as in adLaunch, so the splash is on its ad path
        // when the clock moves on.
        assertTrue(waitFor(() -> Preference.getBoolean("adv_image_download_ok")));
        idleFor(2100);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // The denial is delivered by calling the result callback directly with the recorded
        // request code.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(next(splash) instanceof NewMainTabAct);
    }

    /**
     * Each tab click is checked four ways: pager position, the tab view's selected index, the
     * visible fragment's type and the tab text colour.
     */
    @Test
    public void fiveTabsSwitchThePagerAndTheServerPopupShowsOnceOnTheHomeTab() {
        NewMainTabAct main = mainTabs();
        AbBottomTabView tabs = view(main, R.id.mBottomTabView);
        ViewPager pager = tabs.getViewPager();
        // Child 1 of the tab view is the bar whose children are the five tab buttons, in the order
        // of the labels checked next.
        ViewGroup bar = (ViewGroup) tabs.getChildAt(1);
        assertEquals(Arrays.asList("首页", "门店", "试衣秀", "优惠", "我的"), texts(bar));
        Class<?>[] pages = {HomeFraNew.class, StoreFra.class, BuyerShowFra.class, CouponFra.class, UserFra.class};
        int selected = main.getResources().getColor(R.color.main_tab_text_select);
        for (int i = 0; i < pages.length; i++) {
            bar.getChildAt(i).performClick();
            // Idling the main looper lets posted page changes run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, tabs.getSelectedTabIndex());
            assertTrue(pages[i].isInstance(shownFragment(main)));
            assertEquals(selected, ((TextView) bar.getChildAt(i).findViewById(R.id.tv_name)).getCurrentTextColor());
        }

        // the popup page from the server loads in the popup's WebView; its script tells the app it is ready
        View popup = view(main, R.id.popup_home);
        WebView web = popup.findViewById(R.id.webview);
        assertEquals(Backend.baseUrl() + "/popup/main.html", shadowOf(web).getLastLoadedUrl());
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("app");
        // The bridge method is called here as the page's script would call it.
        page.tgWebOver();
        shadowOf(Looper.getMainLooper()).idle();
        // The last tab clicked in the loop was the fifth, so the ready popup stays hidden until
        // the home tab is chosen.
        assertEquals("waits for the home tab", View.GONE, popup.getVisibility());
        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, popup.getVisibility());
        view(main, R.id.home_dialog_fitting_close).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        // A second ready call after the popup was closed must not bring it back.
        page.tgWebOver();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shown once", View.GONE, popup.getVisibility());
    }

    /**
     * Without the server's config file a first install stores the built-in default; once the file
     * is back, opening the main tabs again stores the server's copy.
     */
    @Test
    public void mainTabsKeepTheServersShareConfigAndAFirstInstallThatCannotFetchItUsesTheDefault() throws Exception {
        // The served bytes are kept in memory before the file is deleted, so the first fetch fails
        // and the file can be written back later.
        File config = new File(Backend.ftpRoot(), "tgouApp/config/AppConfig.json");
        byte[] served = Files.readAllBytes(config.toPath());
        assertTrue(config.delete());
        NewMainTabAct main = mainTabs();
        // Waits until the preference holds anything at all, since it is stored in the background.
        assertTrue(waitFor(() -> !Preference.getString("key_ftp_config").isEmpty()));
        assertEquals(UpyunFtpConfigInfo.getDefaultJsonConfig(), Preference.getString("key_ftp_config"));

        Files.write(config.toPath(), served);
        open(new Intent(main, NewMainTabAct.class));
        JSONObject fromServer = JSON.parseObject(new String(served, "UTF-8"));
        // Compared as parsed JSON objects, so key order and whitespace in the stored string do not
        // matter.
        assertTrue(waitFor(() -> fromServer.equals(JSON.parseObject(Preference.getString("key_ftp_config")))));
    }

    @Test
    public void newerVersionOpensTheUpdateDialogAndUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        Intent install = updateDownloaded();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * The server's expected signature is replaced, so after the download no install is started and
     * a failure toast appears.
     */
    @Test
    public void aDownloadedPackageNotSignedAsTheServerSaysIsNotInstalled() throws Exception {
        Backend.data().getJSONObject("update").put("signedSHA1", "5E8F16062EA3CD2C4A0D547876BAA6F38CABF625");
        assertNull(updateDownloaded());
        assertEquals("下载更新失败", toast());
    }

    /** The update offered on the main tabs is taken and downloaded; returns what the app starts then. */
    private static Intent updateDownloaded() throws Exception {
        // Grants storage, raises the server's versionCode to 2, accepts the update dialog, then
        // completes the download by hand and returns what the app starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.data().getJSONObject("update").put("versionCode", 2);
        NewMainTabAct main = mainTabs();
        Activity asker = next(main);
        assertTrue(asker instanceof DialogActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(UPD_CONTENT)).getText().toString();
        // The dialog text must show the new version name and the server's release note.
        assertTrue(content, content.contains("1.1") && content.contains("试衣间支持批量上传"));
        dialog.findViewById(UPD_UPDATE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing update finishes the asking activity once the looper has run.
        assertTrue(asker.isFinishing());

        // the download manager's part: fetch the file into the destination and report it done
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request was enqueued; its destination and URI drive the manual
        // download below.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        File apk = new File(request.getDestination().getPath());
        // The apk goes to app-specific external downloads under update/, named with the version.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update/velmerio-1.1.apk"), apk);
        // The file is fetched from the request URI into the destination, the work the system
        // download manager would otherwise do.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast with download id 0 lets the app check the file and decide
        // whether to start an install.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means the app started no install, as the signature test expects.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Three main tab openings: the same version shows no dialog, an ignored version stays silent,
     * and forceUpdate shows it again without a cancel button.
     */
    @Test
    public void sameVersionShowsNoDialogAndAnIgnoredVersionComesBackOnlyWhenForced() {
        NewMainTabAct main = mainTabs();
        // The query is awaited and the app then settles, so a missing dialog is not merely one
        // that has not arrived yet.
        assertTrue(waitFor(() -> requests("/update/update/query") > 0));
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());

        Backend.data().getJSONObject("update").put("versionCode", 2);
        open(new Intent(main, NewMainTabAct.class));
        assertTrue(next(main) instanceof DialogActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(UPD_IGNORE)).setChecked(true);
        dialog.findViewById(UPD_CANCEL).performClick();

        // The query count is taken first so the wait below sees a new query from this launch, not
        // the earlier one.
        int queries = requests("/update/update/query");
        open(new Intent(main, NewMainTabAct.class));
        assertTrue(waitFor(() -> requests("/update/update/query") > queries));
        settle();
        assertNull("ignored", shadowOf(main).getNextStartedActivity());

        Backend.data().getJSONObject("update").put("forceUpdate", true);
        open(new Intent(main, NewMainTabAct.class));
        assertTrue(next(main) instanceof DialogActivity);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("no way out", View.GONE, dialog.findViewById(UPD_CANCEL).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static SplashAct splash() {
        // setup() takes the activity through create, start and resume, so its launch logic begins.
        return Robolectric.buildActivity(SplashAct.class).setup().get();
    }

    /** The first launch of this version: splash, then the welcome guide. */
    private static void firstLaunch() {
        SplashAct splash = splash();
        idleFor(2100);
        assertTrue(next(splash) instanceof WelcomeAct);
    }

    /** A later launch with an ad on the server: splash waits for the image, then opens AdvAct. */
    private static AdvAct adLaunch() {
        SplashAct splash = splash();
        // The ad image must be downloaded before the clock moves on, or the splash is not on its
        // ad path.
        assertTrue(waitFor(() -> Preference.getBoolean("adv_image_download_ok")));
        idleFor(2100);
        Activity next = next(splash);
        // The reached activity is the failure message, naming the screen shown instead of the ad.
        assertTrue(String.valueOf(next), next instanceof AdvAct);
        return (AdvAct) next;
    }

    /** Idles the main looper for half a second of real time, so answers in flight arrive. */
    private static void settle() {
        // The end is wall time, not looper time, so server answers get real time to arrive while
        // waitFor keeps polling.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Returns the one BaseFra whose user visible hint is set, failing the test if a second one is
     * visible, or null if none is.
     */
    private static Fragment shownFragment(Activity main) {
        Fragment shown = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof BaseFra && f.getUserVisibleHint()) {
                assertNull("one page shown", shown);
                shown = f;
            }
        }
        return shown;
    }
}
