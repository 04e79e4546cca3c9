/*
 * Shows one dialog in a transparent activity with no title and finishes when that dialog closes.
 * The launch intent carries a type and, for updates, a serializable UpdateModel.Data; the update
 * type shows an UpdateDialog, and any intent that leaves no dialog simply finishes. The static
 * mActivity holds at most one live instance: a new one finishes the previous one. A granted
 * permission result with code 10001 passes mData to UpdateManager.startUpdate.
 */
package com.pelrovo.andsdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * @func 弹窗Activity
 *
 *
 */
public class DialogActivity extends Activity {

    public static final String INTENT_KEY_TYPE = "com.update.type";
    public static final String INTENT_KEY_DATA = "com.update.data";

    public static final int INTENT_TYPE_UPDATE = 0;
    public static final int INTENT_TYPE_INVALID_APP = 1;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older instance's teardown never wipes a newer one.
     */
    public static Activity mActivity;
    private int mType;
    private UpdateModel.Data mData;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background with no dimming leaves only the dialog visible over the
        // previous screen.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (mActivity != null) {
            mActivity.finish();
        }
        mActivity = this;
        dealIntent(getIntent());
    }

    private void dealIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mType = intent.getIntExtra(INTENT_KEY_TYPE, -1);
        mData = (UpdateModel.Data) intent.getSerializableExtra(INTENT_KEY_DATA);
        if (mType == INTENT_TYPE_UPDATE || mType == INTENT_TYPE_INVALID_APP) {
            if (mType == INTENT_TYPE_UPDATE) {
                if (mData == null) {
                    finish();
                    return;
                }
                mDialog = new UpdateDialog(this, mData);
            }
            if (mDialog == null) {
                finish();
                return;
            }
            // Dismissing the dialog finishes the activity, so closing the dialog also closes the
            // activity.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogActivity.this.finish();
                }
            });
            mDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not left attached to the
        // destroyed activity.
        cancelDialog();
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so this activity closes only through its dialog or the
        // paths that call finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 下载安装包权限申请
            case 10001: {
                // An empty result array means the request was cancelled; it is handled like a
                // denial, and the activity stays open.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.update_failed_permission, Toast.LENGTH_SHORT).show();
                } else {
                    UpdateManager.startUpdate(this, mData);
                    finish();
                }
                break;
            }
        }
    }

    private void cancelDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * data goes in as a Serializable extra, matching the getSerializableExtra cast in dealIntent.
     */
    public static void startUpdateDialog(Context context, UpdateModel.Data data) {
        Intent i = new Intent(context, DialogActivity.class);
        i.putExtra(INTENT_KEY_TYPE, INTENT_TYPE_UPDATE);
        i.putExtra(INTENT_KEY_DATA, data);
        context.startActivity(i);
    }

    public static void startInvalidDialog(Context context) {
        Intent i = new Intent(context, DialogActivity.class);
        i.putExtra(INTENT_KEY_TYPE, INTENT_TYPE_INVALID_APP);
        context.startActivity(i);
    }
}
