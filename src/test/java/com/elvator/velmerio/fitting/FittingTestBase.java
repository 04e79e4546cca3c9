package com.elvator.velmerio.fitting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.json.FittingRoomVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Fitting-room helpers: the room from the Me tab, list gestures, and the phone's photo store. */
public abstract class FittingTestBase extends AppTestBase {

    /** Mounts the storage, installs the media store, reports OpenGL ES 2 and grants storage and camera. */
    static void phone() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneStore.media();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /** A JPEG in DCIM/&lt;folder&gt;, registered in the media store as the camera app does. */
    static String photo(String folder, String name, int color) {
        File file = writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name + ".jpg"), color);
        PhoneStore.addPhoto(file.getPath(), file.lastModified() / 1000);
        return file.getPath();
    }

    static File writeJpeg(File file, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Opens the fitting room from the Me tab's entry, logged in, and waits for its first page. */
    static FittingRoomAct fittingRoom() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        view(main, R.id.fitting).performClick();
        FittingRoomAct room = next(main, FittingRoomAct.class);
        assertTrue(waitFor(() -> list(room).getAdapter().getCount() > 0));
        return room;
    }

    static ListView list(Activity room) {
        return ((PullToRefreshListView) view(room, R.id.list_view)).getRefreshableView();
    }

    static FittingRoomVo.Data row(Activity room, int position) {
        return (FittingRoomVo.Data) list(room).getAdapter().getItem(position);
    }

    /** The row's view as the list's adapter builds it, with its tags and listeners. */
    static View rowView(Activity room, int position) {
        return list(room).getAdapter().getView(position, null, list(room));
    }

    /** Drags the list by dy pixels: positive pulls down at its top, negative pulls up at its end. */
    static void pull(Activity room, int dy) {
        PullToRefreshListView ptr = view(room, R.id.list_view);
        ListView list = ptr.getRefreshableView();
        list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (dy < 0) list.scrollListBy(list.getHeight() * 4);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The first shown view under root with that text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View inDialog(String text) {
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
