/*
 * Lists photo albums. A pool thread queries MediaStore for JPEG and PNG images, newest first, and
 * groups their paths in mGruopMap by parent-folder name. mHandler then turns the map into
 * ImageFolder items for the GridView on the main thread. Tapping a folder writes its image list to
 * a file named "images" through FileUtils and opens ImageStoreAct with the folder name, edit flag
 * and topic. When not editing, any returned data is passed back to the caller and this screen
 * closes.
 */
package com.elvator.velmerio.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.ImageFolderAdapter;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.TgThreadPool;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.storage.ImageFolder;
import com.elvator.velmerio.utils.FileUtils;
import com.elvator.velmerio.utils.PermissionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFolderAct extends BaseAct implements View.OnClickListener {
    /**
     * Defaults to true when the intent has no "edit" extra; it is passed on to ImageStoreAct and
     * decides whether results are forwarded.
     */
    private boolean isEdit;
    private String mTopic;
    public static final int REQUEST_CODE_CROP_IMAGE = 1;
    private GridView mGroupGridView;
    /**
     * Maps a folder's name (not its full path) to its images, so same-named folders in different
     * places share one group. It is filled on the worker thread and read on the main thread after
     * SCAN_OK.
     */
    private HashMap<String, List<Image>> mGruopMap = new HashMap<String, List<Image>>();
    private static final int SCAN_OK = 1;
    private List<ImageFolder> list = new ArrayList<ImageFolder>();
    private ImageFolderAdapter adapter;
    private Snackbar mSnackbar;

    /**
     * A saved state's edit flag overrides the one from the intent.
     */
    public void iniDatas(Bundle savedInstanceState) {
        String topic = null;
        if (getIntent() != null) {
            isEdit = getIntent().getBooleanExtra("edit", true);
            if (getIntent() != null) {
                topic = getIntent().getStringExtra("intent.key.topic");
            }
        }
        if (savedInstanceState != null) {
            isEdit = savedInstanceState.getBoolean("edit");
            if (!TextUtils.isEmpty(topic)) {
                topic = savedInstanceState.getString("intent.key.topic");
            }
        }
        mTopic = topic;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones iniDatas reads; the topic is saved only when it is non-empty.
        outState.putBoolean("edit", isEdit);
        if (!TextUtils.isEmpty(mTopic)) {
            outState.putString("intent.key.topic", mTopic);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_imagefolder);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("相册");
        // Runs before the grid listener is set, because that listener forwards isEdit and mTopic.
        iniDatas(savedInstanceState);
        mGroupGridView = (GridView) findViewById(R.id.main_grid);
        mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.clickStatics("03","ALBUM","salbum");
                // Grid positions index list, which SCAN_OK replaces together with the adapter, so
                // both stay in step.
                List<Image> childList = mGruopMap.get(list.get(position).getFolderName());
                // The folder's images are handed over through a file rather than through intent
                // extras.
                FileUtils.writeObject((Serializable) childList, "images", ImageFolderAct.this);
                Intent intent = new Intent(ImageFolderAct.this, ImageStoreAct.class);
                intent.putExtra("folderName", list.get(position).getFolderName());
                intent.putExtra("edit", isEdit);
                intent.putExtra("intent.key.topic", mTopic);
                // onActivityResult does not check this request code.
                startActivityForResult(intent, 232);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans only when no settings snackbar is showing, nothing has been scanned yet, and
        // storage permission is held, so returning to the screen does not add every image again.
        if ((mSnackbar == null || !mSnackbar.isShown()) &&
                (mGruopMap == null || mGruopMap.size() <= 0) &&
                PermissionUtil.checkStoragePermission(this)) {
            getImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.CHECK_STORAGE_PERMISSION:
                // Request 2 is the storage permission. Denial leaves the snackbar, which also
                // blocks the scan in onResume. A grant scans there, as the prompt closes: scanning
                // here as well ran it twice and listed every photo twice.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    mSnackbar = DialogManager.showToAppDetailSettingsSnackBar(this, findViewById(R.id.root), R.string.storage_permission_not_granted);
                }
                break;
        }
    }

    /**
     * 利用ContentProvider扫描手机中的图片，在子线程中完成扫描并按文件夹分组
     */
    private void getImages() {
        // 判断sd卡是否可用
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showShortToast("请插入内存卡！");
            return;
        }
        TgThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ImageFolderAct.this.getContentResolver();

                // 扫描图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");

                // Rows arrive newest-modified first, so each group's first entry, used as the
                // cover at subGroupOfImage, is its most recent image.
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (!TextUtils.isEmpty(path)) {
                        // The group key is only the name of the image's parent directory.
                        String parentName = new File(path).getParentFile().getName();
                        Image image = new Image();
                        image.uploadFlag = 0;
                        image.path = path;
                        // 文件夹不存在时新建分组

                        if (!mGruopMap.containsKey(parentName)) {
                            List<Image> chileList = new ArrayList<Image>();
                            chileList.add(image);
                            mGruopMap.put(parentName, chileList);
                            continue;
                        } else { // 文件夹已存在
                            mGruopMap.get(parentName).add(image);
                        }
                    }
                }
                mCursor.close();

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(SCAN_OK);

            }
        });

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCAN_OK:
                    // 为View绑定数据
                    list = subGroupOfImage(mGruopMap);

                    // 设置GridView的适配器
                    if (list != null) {
                        // The adapter gets the grid view as well as the folder list.
                        adapter = new ImageFolderAdapter(ImageFolderAct.this, list, mGroupGridView);
                        mGroupGridView.setAdapter(adapter);
                    }
                    break;
            }

        }
    };

    /**
     * 组装分组界面GridView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
     */
    private List<ImageFolder> subGroupOfImage(HashMap<String, List<Image>> mGruopMap) {
        // An empty scan returns null, so no adapter is set and the grid stays empty.
        if (mGruopMap.size() == 0) {
            return null;
        }

        List<ImageFolder> list = new ArrayList<ImageFolder>();

        // HashMap iteration order decides the folder order in the grid, which is therefore neither
        // by date nor by name.
        Iterator<Map.Entry<String, List<Image>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Image>> entry = it.next();
            ImageFolder mImageBean = new ImageFolder();
            String key = entry.getKey();
            List<Image> value = entry.getValue();
            mImageBean.setFolderName(key);
            mImageBean.setImageCounts(value.size());
            mImageBean.setTopImagePath(value.get(0).path);// 获取该组文件夹内的第一张照片
            list.add(mImageBean);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In non-edit mode, a result that carries data is passed straight to the caller, whatever
        // its code, and the album list closes.
        if (!isEdit && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }

}
