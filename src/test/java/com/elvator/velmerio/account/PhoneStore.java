package com.elvator.velmerio.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's SMS store ("sms") and media store ("media"), one SQLite table each. An insert
 * notifies the URI's observers, as the phone does when an SMS arrives or a photo is scanned.
 */
public class PhoneStore extends ContentProvider {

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
