/*
 * Lets the user pick up to a given number of device images, or take one with the camera, and
 * returns the chosen paths as a String array in "intent.key.photo.picker.list". Once storage
 * permission is granted, onResume queries MediaStore for JPEG and PNG images on a pool thread, and
 * a main-thread Handler swaps the new list into mPhotos and the adapter. Grid position 0 is the
 * camera entry, so a grid position is one more than its index in mPhotos. The selection lives in
 * mSelectedPhoto; selector buttons toggle entries, and results from the preview screen or camera
 * replace it before pickFinish turns it into the activity result. Subclasses may override
 * isSinglePicker, onItemClick and pickFinish.
 */
package com.elvator.velmerio.act;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.TgThreadPool;
import com.elvator.velmerio.utils.LocalBitmapThum;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照数量上限照片选择器
 *
 */

public class PhotoAllPickerAct extends BaseAct implements View.OnClickListener {

    /**
     * What-code of the Handler message whose obj is the loaded path list.
     */
    private static final int MSG_INIT_PHOTO = 256;
    private static final int COLUMN_COUNT = 4;
    /**
     * Selected paths in the order chosen; read by the adapter, the selector listener and the
     * preview screen.
     */
    protected List<String> mSelectedPhoto = new ArrayList<>();
    /**
     * Replaced, not filled, when a load completes; index i is shown at grid position i + 1.
     */
    protected List<String> mPhotos = new ArrayList<>();
    private WrapRecyclerView mPhotoGrid;
    private PhotoPickerAdapter mAdapter = new PhotoPickerAdapter();
    /**
     * Cell edge in pixels: display width divided by 4, e.g. 1080 gives 270; used as the image
     * resize target and the cell height.
     */
    private int mPhotoWidth;
    private TextView mBarTitle;
    private TextView mBarRight;
    private View mBarBack;
    /**
     * Upper limit on selections; a value of 0 or less finishes the screen in onCreate.
     */
    private int mPickCount;
    /**
     * File the camera is told to write to; set in startPhoto and read when the capture result
     * arrives.
     */
    private File mCameraCacheImgFile;

    /**
     * Snackbar shown after a permission denial; onResume does not reload while it is shown.
     */
    private Snackbar mSnackbar;

    /**
     * Created on the main thread, so handleMessage runs there and may touch the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_PHOTO:
                    // The cast is unchecked; obj is the ArrayList built in initPhotos.
                    mPhotos = (List<String>) msg.obj;
                    mAdapter.setPhotos(mPhotos);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_all_picker_act);

        // The limit comes from the caller; 0 or less finishes at once, before any view is set up.
        mPickCount = getIntent().getIntExtra("intent.key.photo.picker.count", 0);
        if (mPickCount <= 0) {
            finish();
        } else {
            mPhotoWidth = SysUtils.getDisplayW(this) / COLUMN_COUNT;
            mPhotoGrid = (WrapRecyclerView) findViewById(R.id.photo_all_picker_act_grid);

            mBarTitle = (TextView) findViewById(R.id.title);
            mBarRight = (TextView) findViewById(R.id.right);
            mBarBack = findViewById(R.id.back);

            mBarBack.setVisibility(View.VISIBLE);
            // The "next" button appears only in multi-select mode and stays grey and unclickable
            // until something is selected.
            if (!isSinglePicker()) {
                mBarRight.setVisibility(View.VISIBLE);
                mBarRight.setText("下一步");
                mBarRight.setBackgroundColor(Color.TRANSPARENT);
            }
            mBarTitle.setText("相机胶卷");

            mBarTitle.setOnClickListener(this);
            mBarRight.setOnClickListener(this);
            mBarBack.setOnClickListener(this);
            setNextClickable();

            GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMN_COUNT);
            mPhotoGrid.setLayoutManager(layoutManager);
            mPhotoGrid.setAdapter(mAdapter);

            mPhotoGrid.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // 第一项为拍照入口
                    if (position < 1) {
                        onTakePhoto();
                    } else {
                        // Shifts past the camera cell, e.g. grid position 5 opens mPhotos index 4.
                        PhotoAllPickerAct.this.onItemClick(view, position - 1);
                    }
                }
            });
        }
    }

    protected void onItemClick(View view, int position) {
        // The preview returns its selection under INTENT_REQUEST_PHOTO_ALL_PICKER, handled in
        // onActivityResult.
        IntentUtils.startImagePreviewAct(this, mSelectedPhoto, mPhotos, position, mPickCount);
    }

    /**
     * False here, so selector buttons and the next button are shown; a subclass returning true
     * hides both.
     */
    protected boolean isSinglePicker() {
        return false;
    }

    private void setNextClickable() {
        if (mSelectedPhoto != null && mSelectedPhoto.size() > 0) {
            setNextClickable(true);
        } else {
            setNextClickable(false);
        }
    }

    /**
     * Red and clickable when enabled, grey and unclickable when disabled.
     */
    private void setNextClickable(boolean isClickable) {
        if (isClickable) {
            mBarRight.setTextColor(0xffff6565);
            mBarRight.setClickable(true);
            mBarRight.invalidate();
        } else {
            mBarRight.setTextColor(0xff666666);
            mBarRight.setClickable(false);
            mBarRight.invalidate();
        }
    }

    /**
     * 从数据库中读取所有图片信息
     */
    private void initPhotos() {

        // Cleared on the main thread; a new list is filled on a pool thread and replaces mPhotos
        // and the adapter's list only through the handler afterwards.
        mPhotos.clear();
        TgThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> photos = new ArrayList<>();
                Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // Matches MIME type image/jpeg or image/png, newest modification time first.
                Cursor mCursor = mContentResolver.query(mImageUri, null, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, Media.DATE_MODIFIED + " desc");
                while (mCursor.moveToNext()) {

                    String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
                    // Rows without a file path are skipped.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    String parentName = new File(path).getParentFile().getName();

                    photos.add(path);
                }
                mCursor.close();
                // Posting to mHandler moves the update of mPhotos and the adapter onto the main
                // thread.
                mHandler.obtainMessage(MSG_INIT_PHOTO, photos).sendToTarget();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentUtils.INTENT_REQUEST_PHOTO_ALL_PICKER:
                    // The preview's full selection replaces mSelectedPhoto, and the picker
                    // finishes at once.
                    mSelectedPhoto = (ArrayList) data.getSerializableExtra("intent.key.photo.picker.selected");
                    pickFinish();
                    break;
                case IntentUtils.INTENT_REQUEST_CODE_CAPTURE_CAMEIA:
                    // A capture replaces any grid selection with the single new file; a null file
                    // shows a retry toast instead.
                    if (mCameraCacheImgFile != null) {
                        mSelectedPhoto.clear();
                        mSelectedPhoto.add(mCameraCacheImgFile.getPath());
                        pickFinish();
                    } else {
                        showShortToast("获取图片失败，请重试！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void onTakePhoto() {
        // A null cache directory means there is nowhere to save, so a toast asks for a memory
        // card. If camera permission is not yet granted, startPhoto runs later from
        // onRequestPermissionsResult on a grant.
        File cameraCacheDir = ImageUrlUtils.getCameraCacheImageDir();
        if (cameraCacheDir != null) {
            if (PermissionUtil.checkCameraPermission(this)) {
                startPhoto();
            }
        } else {
            showShortToast("请插入内存卡！");
        }
    }

    private void startPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Named by current milliseconds plus ".jpg" in the camera cache directory; passed as
        // EXTRA_OUTPUT so the camera writes the image there.
        mCameraCacheImgFile = new File(ImageUrlUtils.getCameraCacheImageDir() + "/" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraCacheImgFile));
        startActivityForResult(intent, IntentUtils.INTENT_REQUEST_CODE_CAPTURE_CAMEIA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.CHECK_CAMERA_PERMISSION:
                // A grant continues the action that was asked for; a denial shows a snackbar
                // pointing to app settings, which onResume checks before reloading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhoto();
                } else {
                    mSnackbar = DialogManager.showToAppDetailSettingsSnackBar(PhotoAllPickerAct.this, findViewById(R.id.root), R.string.camera_permission_not_granted);
                }
                break;
            case PermissionUtil.CHECK_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPhotos();
                } else {
                    mSnackbar = DialogManager.showToAppDetailSettingsSnackBar(PhotoAllPickerAct.this, findViewById(R.id.root), R.string.storage_permission_not_granted);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when no denial snackbar is shown and no photos are held, so returning from
        // the camera or preview does not query again; an empty gallery is queried on each resume.
        if (null == mSnackbar || !mSnackbar.isShown()) {
            if (null == mPhotos || mPhotos.size() <= 0) {
                if (PermissionUtil.checkStoragePermission(this)) {
                    initPhotos();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                pickFinish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    protected void pickFinish() {
        // With nothing selected, no result is set, so the caller gets RESULT_CANCELED.
        if (mSelectedPhoto != null && mSelectedPhoto.size() > 0) {
            String[] photos = new String[mSelectedPhoto.size()];
            for (int i = 0; i < mSelectedPhoto.size(); i++) {
                photos[i] = mSelectedPhoto.get(i);
            }
            Intent intent = new Intent();
            intent.putExtra("intent.key.photo.picker.list", photos);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Toggles one path; the button's selected state mirrors whether the path is in mSelectedPhoto.
     * Adding is refused at the limit, e.g. with a limit of 3 and 3 chosen, a fourth tap only shows
     * a notice.
     */
    class OnSelectorClickListener implements View.OnClickListener {
        private String mPath;

        public OnSelectorClickListener(String image) {
            mPath = image;
        }

        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                if (mSelectedPhoto != null) {
                    mSelectedPhoto.remove(mPath);
                }
            } else {
                if (mSelectedPhoto != null && mSelectedPhoto.size() >= mPickCount) {
                    DialogManager.showNoticeDialog(PhotoAllPickerAct.this, "限制选择图片张数：" + mPickCount, 0);
                } else {
                    v.setSelected(true);
                    mSelectedPhoto.add(mPath);
                }
            }
            setNextClickable();
        }
    }

    class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerItemHolder> {

        private List<String> photos;

        @Override
        public PhotoPickerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the height is set per bind below.
            View item = LayoutInflater.from(PhotoAllPickerAct.this).inflate(R.layout.photo_all_picker_grid_item, null);
            PhotoPickerItemHolder holder = new PhotoPickerItemHolder(item);
            item.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoPickerItemHolder holder, int position) {
            // Position 0 is the camera cell. A recycled cell may still carry a LocalBitmapThum
            // from a photo position, so it is cancelled before the camera icon is drawn.
            if (position < 1) {
                holder.selectorBtn.setVisibility(View.GONE);

                // 释放LocalBitmapThum线程
                LocalBitmapThum thum = (LocalBitmapThum) holder.photo.getTag();
                if (thum != null) {
                    thum.cancel();
                }
                Picasso.with(PhotoAllPickerAct.this).load(R.drawable.camera_red)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.pic_placeholder)  // Use this if you want to use a placeholder while the image is being fetched
                        .resize(mPhotoWidth, mPhotoWidth)  // Resize image to save memory
                        .config(Bitmap.Config.RGB_565) // Save memory
                        .onlyScaleDown() // don't upSample smaller images to mPhotoWidth
                        .centerInside() // Avoid image deformation
                        .into(holder.photo); // Target imageView to set in
            } else {
                String path = photos.get(position - 1);

                // On API 21 and 22 thumbnails come from a LocalBitmapThum kept in the image view's
                // tag and reused by that cell; other versions use Picasso with its caches turned
                // off and a center crop.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    LocalBitmapThum thum = (LocalBitmapThum) holder.photo.getTag();
                    if (thum == null) {
                        thum = new LocalBitmapThum(holder.photo, mPhotoWidth, mPhotoWidth, R.drawable.pic_placeholder);
                        holder.photo.setTag(thum);
                    }
                    thum.getThum(new File(path));

                } else {

                    Picasso.with(PhotoAllPickerAct.this).load(new File(path))
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.drawable.pic_placeholder)  // Use this if you want to use a placeholder while the image is being fetched
                            .resize(mPhotoWidth, mPhotoWidth)  // Resize image to save memory
                            .config(Bitmap.Config.RGB_565) // Save memory
                            .onlyScaleDown() // don't upSample smaller images to mPhotoWidth
                            .centerCrop() // Avoid image deformation
                            .into(holder.photo); // Target imageView to set in
                }

                // Selector state is rebound from mSelectedPhoto on every bind because cells are
                // recycled, and each bind attaches a listener for the cell's current path.
                if (isSinglePicker()) {
                    holder.selectorBtn.setVisibility(View.GONE);
                } else {
                    holder.selectorBtn.setVisibility(View.VISIBLE);
                    if (mSelectedPhoto.contains(path)) {
                        holder.selectorBtn.setSelected(true);
                    } else {
                        holder.selectorBtn.setSelected(false);
                    }
                    holder.selectorBtn.setOnClickListener(new OnSelectorClickListener(path));
                }
            }
            // Setting the height to the column width keeps cells square.
            holder.photo.getLayoutParams().height = mPhotoWidth;
        }

        @Override
        public int getItemCount() {
            // One extra item for the camera cell; before the first load only that cell is shown.
            return photos == null ? 1 : photos.size() + 1;
        }

        /**
         * Keeps the given list itself, which is mPhotos when called from the Handler, and redraws
         * the whole grid.
         */
        public void setPhotos(List<String> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds a cell's image view and its selector button.
     */
    class PhotoPickerItemHolder extends RecyclerView.ViewHolder {

        public ImageView photo;
        public ImageView selectorBtn;

        public PhotoPickerItemHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo_all_picker_grid_item_img);
            selectorBtn = (ImageView) itemView.findViewById(R.id.photo_all_picker_grid_item_selector_btn);
        }

    }
}
