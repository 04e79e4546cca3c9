package com.elvator.velmerio.fitting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.velmerio.AppTestBase;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.json.FittingRoomVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Fitting-room helpers: the room from the Me tab, list gestures, and the phone's photo store. */
public abstract class FittingTestBase extends AppTestBase {

    @After
    public void closeMediaStore() {
        if (PhoneMediaStore.db != null) PhoneMediaStore.db.close();
        PhoneMediaStore.db = null;
    }

    /** The phone's media store: image rows (_data, mime_type, date_modified) as the system keeps them. */
    public static class PhoneMediaStore extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, _display_name text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return db.delete("images", selection, args); }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return db.update("images", v, selection, args); }
    }

    /** Mounts the storage, installs the media store, reports OpenGL ES 2 and grants storage and camera. */
    static void phone() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /** A JPEG in DCIM/&lt;folder&gt;, registered in the media store as the camera app does. */
    static String photo(String folder, String name, int color) {
        File file = writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name + ".jpg"), color);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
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

    /** Opens the next activity of that class the given one started, skipping others (e.g. the update prompt). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(started(from, cls));
    }

    static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        assertTrue("no start of " + cls.getSimpleName(), waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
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

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.join(" ", texts(toast.getView()));
    }
}
