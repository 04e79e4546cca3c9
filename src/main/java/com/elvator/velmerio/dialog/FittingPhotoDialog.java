/*
 * Shows a bottom sheet over a transparent, title-less activity with three choices: take a photo,
 * pick one from the album, or cancel. Taking a photo checks for a cache directory and permissions,
 * launches the camera into a timestamped file, sends the result to a crop screen, then opens the
 * edit screen with the topic and finishes. Picking opens the image-folder screen and finishes at
 * once. The camera target file and the topic are saved and restored across recreation, because the
 * result can arrive in a new instance.
 */
package com.elvator.velmerio.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.SysUtils;

import java.io.File;

public class FittingPhotoDialog extends Activity implements View.OnClickListener {
    /**
     * Built once in onCreate. onClick dismisses it before handling any button, and cancelling it
     * finishes the activity so the transparent host does not stay on screen.
     */
    private Dialog mDialog;
    /**
     * The file the camera is told to write into. onSaveInstanceState saves its path and initData
     * restores it, so onActivityResult can still find the photo after the activity is recreated.
     */
    private File mCameraCacheImgFile;
    /**
     * Topic from the "intent.key.topic" extra, passed on to the image-folder and edit screens.
     */
    private String mTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is built so that the restored file and topic are already set when
        // any result or click arrives.
        initData(savedInstanceState);
        // requestFeature must be called before the window gets content. This activity never sets
        // its own content view, so the call is still allowed here.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the dialog shows over the screen beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mDialog.show();
            // The window is adjusted only after show(), and the inflated layout replaces the
            // dialog's default content.
            mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_menu_photoshoot, null);
            mDialog.getWindow().setContentView(contentView);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            // Setting the width to the display width, together with bottom gravity, makes the menu
            // span the screen at its foot.
            params.width = SysUtils.getDisplayW(this);
            mDialog.getWindow().setAttributes(params);
            Button btnTakePhoto = (Button) contentView.findViewById(R.id.btn_take_photo);
            Button btnPickPhoto = (Button) contentView.findViewById(R.id.btn_pick_photo);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            btnTakePhoto.setOnClickListener(this);
            btnPickPhoto.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }
    }

    private void onTakePhoto() {
        File mCameraCacheDir = ImageUrlUtils.getCameraCacheImageDir();
        if (null != mCameraCacheDir) {
            // When this check returns false nothing happens here. startPhoto is then reached only
            // through onRequestPermissionsResult with the matching request code.
            if (PermissionUtil.checkStorageCameraPermission(this)) {
                startPhoto();
            }
        } else {
            DialogManager.showNoticeDialog(this, "请插入内存卡！", Toast.LENGTH_SHORT);
        }
    }

    public void startPhoto() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each shot gets a new name of the form <cacheDir>/<currentTimeMillis>.jpg, so earlier
        // captures are not overwritten.
        mCameraCacheImgFile = new File(ImageUrlUtils.getCameraCacheImageDir()
                       + "/" + System.currentTimeMillis() + ".jpg");
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraCacheImgFile));

        startActivityForResult(imageCaptureIntent, IntentUtils.INTENT_REQUEST_CODE_CAPTURE_CAMEIA);
    }

    private void onPickPhoto() {
        IntentUtils.startImageFolderAct(this, mTopic);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Each value is saved only when present, so a restore leaves missing fields null.
        if (null != mCameraCacheImgFile) {
            outState.putString("mCameraCacheImgUri", mCameraCacheImgFile.getAbsolutePath());
        }

        if (!TextUtils.isEmpty(mTopic)) {
            outState.putString("intent.key.topic", mTopic);
        }

        super.onSaveInstanceState(outState);
    }

    private void initData(Bundle savedInstanceState) {

        String topic = null;
        if (null != getIntent()) {
            topic = getIntent().getStringExtra("intent.key.topic");
        }

        if (null != savedInstanceState) {
            String cameraCacheImgUri = savedInstanceState.getString("mCameraCacheImgUri");
            if (!EmptyUtils.isBlank(cameraCacheImgUri)) {
                mCameraCacheImgFile = new File(cameraCacheImgUri);
            }
            // The saved topic replaces the intent's topic only when the intent supplied a
            // non-empty one. Otherwise mTopic stays null.
            if (!TextUtils.isEmpty(topic)) {
                topic = savedInstanceState.getString("intent.key.topic");
            }
        }

        mTopic = topic;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, for either request code, ends the activity. An OK result with an
        // unknown request code does nothing and leaves the activity open.
        if (RESULT_OK != resultCode) {
            finish();
        } else {
            String path;
            switch (requestCode) {
                case IntentUtils.INTENT_REQUEST_CODE_CAPTURE_CAMEIA:
                    if (null != mCameraCacheImgFile) {
                        path = mCameraCacheImgFile.getAbsolutePath();
                        // Cropping is a second round trip. Its result comes back to this method
                        // under INTENT_REQUEST_CODE_CROP.
                        IntentUtils.startClipImageAct(this, path, IntentUtils.INTENT_REQUEST_CODE_CROP);
                    } else {
                        DialogManager.showNoticeDialog(this, "获取图片失败，请重试！", Toast.LENGTH_SHORT);
                        finish();
                    }
                    break;
                case IntentUtils.INTENT_REQUEST_CODE_CROP:
                    // The cropped image path comes back in the "crop_image" extra and goes to the
                    // edit screen together with the topic.
                    path = data.getStringExtra("crop_image");
                    IntentUtils.startEditImageAct(this, path, mTopic);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.CHECK_CAMERA_STORAGE_PERMISSION:
                // The first denied permission shows its settings prompt and ends the activity.
                // startPhoto runs only if every entry was granted, which includes an empty array.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            DialogManager.showToAppDetailSettingsSnackBar(this, findViewById(R.id.root), R.string.camera_permission_not_granted);
                        }
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            DialogManager.showToAppDetailSettingsSnackBar(this, findViewById(R.id.root), R.string.storage_permission_not_granted);
                        }
                        finish();
                        return;
                    }
                }
                startPhoto();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not taken by any view reach this method, so a press on the transparent area
        // closes the activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for every button. The take-photo branch does not finish, because it must
        // stay alive to receive the camera and crop results.
        mDialog.dismiss();
        switch (v.getId()) {
            case R.id.btn_take_photo:
                Utils.clickStatics("03",  "TC", "sphoto");
                onTakePhoto();
                break;
            case R.id.btn_pick_photo:
                Utils.clickStatics("03",  "TC", "album");
                onPickPhoto();
                // Picking hands off to the image-folder screen, so this activity is not needed
                // afterwards.
                finish();
                break;
            case R.id.btn_cancel:
                Utils.clickStatics("03",  "TC", "caltp");
                finish();
                break;
        }
    }
}
