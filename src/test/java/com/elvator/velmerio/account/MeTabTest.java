/*
 * Robolectric tests that drive the app's Me tab and the screens it opens against the Backend stub,
 * checking shown texts, started intents, dialogs and the member data the backend ends up holding.
 * Each test starts from the main tabs, logged in through loggedIn or anonymous through mainTabs,
 * then taps views and asserts on the results. Answers that arrive late are polled with waitFor.
 * The avatar test first prepares mounted external storage, permissions and a media store through
 * PhoneStore, then follows the profile page, photo picker and crop screen, passing each result
 * back with returnResult.
 */
package com.elvator.velmerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ClipImageAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.MineHeadSettingPhotoPickerAct;
import com.elvator.velmerio.act.MoreAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.SizeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.server.Backend;

/** The Me tab, the More screen and the avatar upload from the profile page. */
public class MeTabTest extends AccountBase {

    /**
     * Casts the found view to TextView, so an id that is missing or not a TextView fails the test
     * with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bitmap the barcode view shows, checked to be drawn at the size (dp) the screen asks for. */
    private static Bitmap barcode(ImageView image, int wDp, int hDp) {
        // The image must hold a BitmapDrawable; both sizes go through dip2px so the check holds at
        // any screen density.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(SizeUtil.dip2px(image.getContext(), wDp), b.getWidth());
        assertEquals(SizeUtil.dip2px(image.getContext(), hDp), b.getHeight());
        return b;
    }

    @Test
    public void meTabShowsProfileBarcodeCountsBadgeAndRecommendations() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        View me = meTab(main);
        JSONObject member = Backend.member(PHONE);
        assertEquals(member.getString("nickName"), text(me, R.id.my_nickname));
        // The fans count comes in later than the nickname, so it is polled; the other counts are
        // read once it has arrived.
        assertTrue(waitFor(() -> member.getString("fansCount").equals(text(me, R.id.fans_count))));
        assertEquals(member.getString("favorCount"), text(me, R.id.favor_count));
        // Compared with the number of shows the backend holds for the phone, rendered as a decimal
        // string.
        assertEquals(String.valueOf(Backend.shows(PHONE).size()), text(me, R.id.show_count));
        assertTrue(waitFor(() -> me.findViewById(R.id.paying_red_spot).getVisibility() == View.VISIBLE));
        assertEquals("2", text(me, R.id.num_red_spot));                 // two orders wait for payment

        // member barcode: drawn for the member, anew every minute; a tap shows it big and bright
        ImageView small = me.findViewById(R.id.barcode);
        assertEquals(View.VISIBLE, me.findViewById(R.id.barcode_layout).getVisibility());
        // Kept to compare object identity after the minute-long refresh below.
        Bitmap first = barcode(small, 230, 75);
        small.performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertEquals(member.getString("nickName"), ((TextView) big.findViewById(R.id.nickname)).getText().toString());
        barcode(big.findViewById(R.id.barcode), 307, 126);
        // While the big barcode shows, window brightness is raised to at least 0.85.
        assertTrue(main.getWindow().getAttributes().screenBrightness >= 0.85f);
        big.findViewById(R.id.dialog_root).performClick();
        // The condition is always true, so this call only serves whatever waiting waitFor does
        // before it returns.
        waitFor(() -> true);
        assertFalse(big.isShowing());
        // A negative brightness is the window's "no override" value, so the screen is back on the
        // system setting.
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
        idleFor(60000);
        // assertNotSame compares references: it proves a new Bitmap object was drawn, not that its
        // pixels differ.
        assertNotSame(first, barcode(small, 230, 75));

        // "guess you like": 4 products a page, in a pager that loops from item 600
        int products = 0;
        // Counts products whose "source" array contains 4, the set this section shows.
        for (Object p : Backend.data().getJSONArray("products")) {
            if (((JSONObject) p).getJSONArray("source").contains(4)) products++;
        }
        // At most 16 products, rounded up to whole pages of four: 9 products give (9 + 3) / 4 = 3
        // pages, 20 products give (16 + 3) / 4 = 4.
        int pages = (Math.min(products, 16) + 3) / 4;
        assertTrue(pages >= 2);
        ViewPager pager = me.findViewById(R.id.pager);
        LinearLayout dots = me.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_interest).getVisibility());
        assertEquals(pages, dots.getChildCount());
        assertEquals(600, pager.getCurrentItem());
        // With pages = 3 this is item 604, one full turn of three past item 600 plus one, so the
        // second dot must be the selected one.
        pager.setCurrentItem(601 + pages);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
    }

    @Test
    public void loggedOutTapsAskForLoginFirst() {
        NewMainTabAct main = mainTabs();
        View me = showMeTab(main);
        // Logged out, the login entry shows while the profile and barcode areas are gone.
        assertEquals(View.VISIBLE, me.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.my_profile).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.barcode_layout).getVisibility());
        // each shortcut opens the login screen, carrying the page to open afterwards where there is one
        Object[][] gated = {{R.id.avatar, null}, {R.id.order, UserFra.URL_ORDER}, {R.id.paying, UserFra.URL_PAYING},
                {R.id.coupon, UserFra.URL_COUPON}, {R.id.fitting, null}, {R.id.icon_info, null}};
        // For entries whose expected URL is null, assertEquals(null, ...) passes only when the
        // login intent carries no "url" extra.
        for (Object[] tap : gated) {
            me.findViewById((Integer) tap[0]).performClick();
            assertEquals(tap[1], started(main, LoginAct.class).getStringExtra("url"));
        }
    }

    @Test
    public void moreShowsVersionAndCacheSizeClearsCacheAndOpensAbout() throws Exception {
        // A single 3072-byte file in the picasso-cache folder; 3072 / 1024 gives the "3.0K" the
        // More screen must show.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picasso-cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "image.0"))) {
            out.write(new byte[3072]);
        }
        NewMainTabAct main = mainTabs();
        showMeTab(main).findViewById(R.id.more).performClick();
        Activity more = next(main, MoreAct.class);
        View screen = more.getWindow().getDecorView();
        assertEquals("V1.0", text(screen, R.id.version));
        assertTrue(waitFor(() -> "3.0K".equals(text(screen, R.id.cache_size))));

        view(more, R.id.clear_cache).performClick();
        // Confirms the clear-cache dialog through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Both the label and the folder are checked, so clearing must delete the directory itself,
        // not only its files.
        assertTrue(waitFor(() -> "0.0K".equals(text(screen, R.id.cache_size)) && !cache.exists()));

        view(more, R.id.about).performClick();
        // The About entry opens WebAct at the address UrlUtils builds from "host" and
        // "mine/about.html".
        assertEquals(UrlUtils.getUrl("host", "mine/about.html"), started(more, WebAct.class).getStringExtra("url"));

    }

    @Test
    public void avatarFromProfilePageIsPickedCroppedUploadedAndStored() throws Exception {
        // the phone: external storage mounted, two photos in the camera folder, scanned into the media store
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage and camera permissions are granted up front so the picker can read the camera
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhoneStore.media();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dcim.mkdirs();
        for (int i = 0; i < 2; i++) {
            File f = new File(dcim, "IMG_" + i + ".jpg");
            // Each photo is a 640x480 all-black JPEG; IMG_1 gets 1001, the larger value, and is
            // the photo later expected at grid position 1.
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
            PhoneStore.addPhoto(f.getPath(), 1000 + i);
        }

        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        meTab(main).findViewById(R.id.my_profile).performClick();
        WebAct web = next(main, WebAct.class);
        assertEquals(UserFra.URL_PROFILE, web.getIntent().getStringExtra("url"));
        // The test calls the JavaScript interface registered as "app" directly, as the profile
        // page's script would.
        WebView page = web.getWebFra().getWebView();
        ((App) shadowOf(page).getJavascriptInterface("app")).setUserHeaderImg();

        Activity picker = next(web, MineHeadSettingPhotoPickerAct.class);
        ViewGroup grid = view(picker, R.id.photo_all_picker_act_grid);
        // Three cells: the camera cell first, then the two photos.
        assertTrue(waitFor(() -> grid.getChildCount() == 3));            // camera cell and the two photos
        grid.getChildAt(1).performClick();                                // the newest photo
        Activity clip = next(picker, ClipImageAct.class);
        assertEquals(new File(dcim, "IMG_1.jpg").getPath(), clip.getIntent().getStringExtra("intent.key.image.path"));
        // The action bar's right button confirms the crop; the crop screen finishes with
        // RESULT_PATH naming the cropped file.
        view(clip, R.id.actionBarRightBtn).performClick();
        assertTrue(waitFor(clip::isFinishing));
        String cropped = shadowOf(clip).getResultIntent().getStringExtra(ClipImageAct.RESULT_PATH);

        // Handing the crop result to the picker starts the upload, after which the picker
        // finishes.
        returnResult(clip, picker);
        assertTrue(waitFor(picker::isFinishing));
        String photoUrl = Backend.member(PHONE).getString("photoUrl");
        // Expected shape "head/" + six digits + "/" + two digits + "/" + a word-character name
        // ending ".jpg"; the URL itself is the failure message.
        assertTrue(photoUrl, photoUrl.matches("head/\\d{6}/\\d{2}/[\\w-]+\\.jpg"));
        File uploaded = new File(Backend.ftpRoot(), photoUrl);
        // The file stored on the FTP side must be byte-for-byte the cropped file.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(cropped).toPath()), Files.readAllBytes(uploaded.toPath())));
        assertEquals(photoUrl, UserDao.get(main).getPhotoUrl());
        // Reload count taken before the picker's result reaches the web screen, so exactly one
        // reload is attributed to it.
        int reloads = shadowOf(page).getReloadInvocations();
        returnResult(picker, web);                                         // the profile page shows the new photo
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
    }
}
