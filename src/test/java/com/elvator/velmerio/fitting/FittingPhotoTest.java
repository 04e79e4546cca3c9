/*
 * Robolectric tests that drive the app's screens from the fitting room through the album, crop,
 * edit, QR scan and SKU choice, then check the results against the stub Backend's fitting records,
 * upload attempts and FTP files, and against the local upload queue. The static helpers are shared
 * steps that the tests chain: album opens the folder list, scanScreen and scan reach the SKU
 * screen, and answerPrompt stands in for the system permission screen. Most tests call phone()
 * first, so storage is mounted and permissions are granted before any photo is written.
 */
package com.elvator.velmerio.fitting;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ClipImageAct;
import com.elvator.velmerio.act.EditImageAct;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.FittingRoomCodeScanAct;
import com.elvator.velmerio.act.ImageFolderAct;
import com.elvator.velmerio.act.NotBoundAct;
import com.elvator.velmerio.act.ProductAttributeAct;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.db.UploadFittingPhotoDao;
import com.elvator.velmerio.db.model.UploadFittingPhotoModel;
import com.elvator.velmerio.dialog.FittingPhotoDialog;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.storage.ImageFolder;
import com.elvator.velmerio.widget.CustomSeekbarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.server.Backend;

/** The photo chain into the fitting room, the background upload and the not-bound page. */
public class FittingPhotoTest extends FittingTestBase {

    /** Album folder, photo, crop, edit, product QR, SKU, done: the record is added and the room shows the local photo. */
    @Test
    public void photoIntoFittingRoom() {
        // Storage must be mounted before photo() writes files; the two folders give the album
        // exactly two entries.
        phone();
        photo("Screenshots", "shot", Color.GRAY);
        photo("Camera", "IMG_0001", Color.rgb(200, 60, 60));
        FittingRoomAct room = fittingRoom();
        view(room, R.id.take_photo).performClick();
        ImageFolderAct folders = album(room);
        GridView grid = view(folders, R.id.main_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // The folder order comes from the adapter, so the Camera index is looked up: if item 0 is
        // Screenshots, camera becomes 1.
        int camera = "Camera".equals(((ImageFolder) grid.getAdapter().getItem(0)).getFolderName()) ? 0 : 1;
        grid.performItemClick(null, camera, camera);
        Activity store = nextForResult(folders);
        GridView photos = view(store, R.id.gv_imagestore);
        // The Camera folder holds only IMG_0001, so its grid shows exactly one photo.
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        Activity clip = nextForResult(store);
        assertTrue(clip instanceof ClipImageAct);
        // Confirming the crop finishes the clip screen, and returnResult hands its result back to
        // the photo grid, which then starts the edit screen.
        view(clip, R.id.actionBarRightBtn).performClick();
        assertTrue(waitFor(clip::isFinishing));
        returnResult(clip, store);
        EditImageAct edit = next(store, EditImageAct.class);

        ((ViewGroup) view(edit, R.id._sticker_scroll)).getChildAt(1).performClick();
        assertEquals(1, edit.mStickerView.getBank().size());
        CustomSeekbarView brightness = view(edit, R.id.seekbar);
        // The drag starts at the bar's middle and moves right by a fourteenth of that: with a
        // width of 700, x goes from 350 to 375.
        float x = brightness.getWidth() / 2f, y = brightness.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x * 15 / 14, y, 0));
        idleFor(100);
        // After the drag settles, the bar is expected to show the text "1".
        assertTrue(texts(brightness).contains("1"));
        // GPUImage's GL renderer writes the edited photo to Pictures/FittingRoom; the edit screen goes on from there
        File rendered = picture(Color.rgb(210, 70, 70));
        // Passes the decoded bitmap and its path, which makes the edit screen start the scan
        // screen.
        edit.saveStickers(BitmapFactory.decodeFile(rendered.getPath()), rendered.getPath());

        FittingRoomCodeScanAct scan = next(edit, FittingRoomCodeScanAct.class);
        ProductAttributeAct attrs = scan(scan, "5001");
        View done = view(attrs, R.id.btn_finish);
        // Finish stays disabled until both a colour and a size are chosen.
        assertFalse(done.isEnabled());
        clickText(attrs, "红色");
        clickText(attrs, "M");
        assertTrue(done.isEnabled());
        done.performClick();
        // The stub starts with 12 records (skuRulesAndOutOfStock checks that 12 stay), so 13 means
        // the new record was added.
        assertTrue(waitFor(() -> Backend.fittings(PHONE).size() == 13));
        String url = Backend.fittings(PHONE).get(0).getString("imageUrl");
        // The key is fitting/, then six digits and two digits (yyyyMM/dd, as
        // backgroundUploadRetries checks), then a 36-character uppercase hex-and-dash name with
        // .jpg.
        assertTrue(url, url.matches("fitting/\\d{6}/\\d{2}/[0-9A-F-]{36}\\.jpg"));
        // Red with size M of product 5001 must resolve to SKU 500102.
        assertEquals(500102, Backend.fittings(PHONE).get(0).getIntValue("skuId"));

        assertTrue(waitFor(() -> inDialog("去试衣间") != null));
        inDialog("去试衣间").performClick();
        // Going to the room finishes every screen of the chain, from the scanner back to the
        // folder list.
        assertTrue(scan.isFinishing() && folders.isFinishing() && store.isFinishing() && attrs.isFinishing());
        // The intent the SKU screen started is delivered to the existing room as a new intent and
        // the room is then resumed, as happens when an activity is reused.
        getInstrumentation().callActivityOnNewIntent(room, started(attrs, FittingRoomAct.class));
        getInstrumentation().callActivityOnResume(room);
        // The new record is the newest one, so it appears at row 0.
        assertTrue(waitFor(() -> row(room, 0).imageUrl.equals(url)));
        // The row's view is built before localPath is read, because the assertions below need a
        // local path.
        rowView(room, 0);
        String local = row(room, 0).localPath;
        // The local copy must be an existing file under the compressed-image directory and must
        // match the path kept in the upload queue.
        assertTrue(local, local.startsWith(ImageUrlUtils.getCompImageDir().getPath()) && new File(local).isFile());
        assertEquals(local, uploadRow(url).getLocalPath());
    }

    /**
     * Opens the room's photo dialog, taps pick photo and returns the folder list the dialog
     * starts.
     */
    static ImageFolderAct album(Activity room) {
        Activity menu = next(room, FittingPhotoDialog.class);
        dialogView(R.id.btn_pick_photo).performClick();
        return next(menu, ImageFolderAct.class);
    }

    /**
     * The file is named by the current milliseconds under Pictures/FittingRoom, the folder the
     * edit screen's renderer writes to.
     */
    static File picture(int color) {
        return writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "FittingRoom/" + System.currentTimeMillis() + ".jpg"), color);
    }

    /** Leaves the first-run guide and shows the camera the product's QR code; returns the SKU screen it opens. */
    static ProductAttributeAct scan(FittingRoomCodeScanAct scan, String productId) {
        // The first-run guide lies over the scanner, so it is touched away before the frame is
        // shown.
        touchMask();
        // The frame carries the product's listing link on the app's own host with kuaijie=true.
        assertTrue(show(scan, frame("http://" + UrlUtils.getHost() + "/product/listing.html?id=" + productId + "&kuaijie=true")));
        return next(scan, ProductAttributeAct.class);
    }

    static void touchMask() {
        // The guide's mask is the first child of the latest dialog's content view, and a single
        // down touch at (10, 10) reaches it.
        View mask = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The scan screen as the edit screen opens it, with an edited photo, the camera allowed. */
    static FittingRoomCodeScanAct scanScreen(Activity from) {
        // The scanner needs the camera, and it receives an edited image with uploadFlag 0, as the
        // edit screen would send it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Image image = new Image();
        image.path = picture(Color.rgb(60, 60, 200)).getPath();
        image.uploadFlag = 0;
        FittingRoomCodeScanAct.startAct(from, image, null);
        return next(from, FittingRoomCodeScanAct.class);
    }

    static void clickText(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        // If the text is not found, the failure message names it.
        assertNotNull(text, v);
        v.performClick();
        // The short idle lets the screen update which options are enabled after the click.
        idleFor(10);
    }

    static UploadFittingPhotoModel uploadRow(String url) {
        // A linear search of the upload queue that returns null when no row has the URL, so it is
        // safe to call repeatedly inside waitFor.
        for (UploadFittingPhotoModel m : UploadFittingPhotoDao.getList(RuntimeEnvironment.getApplication())) {
            if (url.equals(m.getUrl())) return m;
        }
        return null;
    }

    /** The queued photo reaches the FTP server under fitting/yyyyMM/dd/, its row is marked uploaded; a refused upload is retried. */
    @Test
    public void backgroundUploadRetries() throws Exception {
        phone();
        FittingRoomAct room = fittingRoom();
        // The first upload is refused, so the retry makes two attempts, as checked below.
        Backend.failNextUploads(1);
        ProductAttributeAct attrs = scan(scanScreen(room), "5002");
        clickText(attrs, "白色");
        clickText(attrs, "L");
        view(attrs, R.id.btn_finish).performClick();
        assertTrue(waitFor(() -> Backend.fittings(PHONE).size() == 13));
        String url = Backend.fittings(PHONE).get(0).getString("imageUrl");
        assertTrue(url, url.startsWith("fitting/" + new SimpleDateFormat("yyyyMM/dd/").format(new Date())));
        // The row is considered uploaded once it exists with status 0.
        assertTrue(waitFor(() -> uploadRow(url) != null && uploadRow(url).getStatus() == 0));
        assertEquals(2, Backend.uploadAttempts());
        // The file on the FTP server must match the local queued photo byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(uploadRow(url).getLocalPath()).toPath()),
                Files.readAllBytes(new File(Backend.ftpRoot(), url).toPath())));
    }

    /** SKU values no on-shelf SKU offers are disabled; a SKU without stock is refused with its message. */
    @Test
    public void skuRulesAndOutOfStock() {
        phone();
        FittingRoomAct room = fittingRoom();
        ProductAttributeAct attrs = scan(scanScreen(room), "5001");
        clickText(attrs, "蓝色");
        // No on-shelf SKU offers blue in size M, so choosing blue disables M.
        assertFalse(withText(attrs.getWindow().getDecorView(), "M").isEnabled());
        assertFalse(view(attrs, R.id.btn_finish).isEnabled());
        clickText(attrs, "S");
        // Blue in size S exists but has no stock, so the stock message appears, the record count
        // stays 12 and the screen stays open.
        view(attrs, R.id.btn_finish).performClick();
        assertTrue(waitFor(() -> "很抱歉，您选择的色号无货，请重新选择".equals(toast())));
        assertEquals(12, Backend.fittings(PHONE).size());
        assertFalse(attrs.isFinishing());
    }

    /** An unknown QR code or a lost network opens the not-bound page, which offers a retry or the fitting room. */
    @Test
    public void notBoundPage() {
        FittingRoomAct room = fittingRoom();
        FittingRoomCodeScanAct scan = scanScreen(room);
        touchMask();
        // A link to a host other than the app's host counts as unbound.
        assertTrue(show(scan, frame("http://shop.other.example/item.html?id=7")));
        NotBoundAct page = next(scan, NotBoundAct.class);
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("未绑定", "可能出错啦", "请点击 “再试一次”")));
        view(page, R.id.btn_try_again).performClick();
        assertTrue(page.isFinishing());
        // Trying again closes only the not-bound page and returns to the live scanner.
        assertFalse(scan.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(1000);                                   // the scanner looks again a second after a refused code
        // A valid product link seen while offline still leads to the not-bound page, this time
        // with the network message.
        assertTrue(show(scan, frame("http://" + UrlUtils.getHost() + "/product/listing.html?id=5001")));
        page = next(scan, NotBoundAct.class);
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("网络连接失败", "请检查您的网络：（")));
        view(page, R.id.btn_fitting_room).performClick();
        assertTrue(scan.isFinishing());
        // Choosing the fitting room must start FittingRoomAct.
        started(page, FittingRoomAct.class);
    }

    /** The album asks for storage: a denial explains it is needed; a grant lists each photo once. */
    @Test
    public void albumAsksForStorage() {
        FittingRoomAct room = fittingRoom();
        phone();
        photo("Camera", "IMG_0001", Color.RED);
        photo("Camera", "IMG_0002", Color.BLUE);
        // The denial comes after phone(), because phone() grants storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(room, R.id.photo_shoot).performClick();
        ImageFolderAct folders = album(room);
        // The album asks with request code 2, the same code answerPrompt passes back.
        assertEquals(2, shadowOf(folders).getLastRequestedPermission().requestCode);
        answerPrompt(folders, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(withText(folders.getWindow().getDecorView(), folders.getString(R.string.storage_permission_not_granted)));
        // After a denial, the grid gets no adapter.
        assertNull(((GridView) view(folders, R.id.main_grid)).getAdapter());
        folders.finish();

        view(room, R.id.photo_shoot).performClick();
        folders = album(room);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPrompt(folders, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        GridView grid = view(folders, R.id.main_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        // Both photos lie in Camera, so there is one folder whose count is 2, which means each
        // photo is listed only once.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(2, ((ImageFolder) grid.getAdapter().getItem(0)).getImageCounts());
    }

    /** The permission prompt, a system screen, pauses the asker, hands it the answer and resumes it. */
    static void answerPrompt(Activity asker, String[] permissions, int[] results) {
        // The pause before delivering the result and the resume after it mirror what the system
        // prompt does to the activity, and the idle lets the resumed screen load.
        getInstrumentation().callActivityOnPause(asker);
        asker.onRequestPermissionsResult(2, permissions, results);
        getInstrumentation().callActivityOnResume(asker);
        idleFor(500);
    }
}
