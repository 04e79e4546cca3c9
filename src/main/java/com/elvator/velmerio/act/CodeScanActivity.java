/*
 * Extends the shared scanner screen so that it registers with ActManager while alive, opens scan
 * history for a result, and routes returned URLs. A URL picked from history is handed back to this
 * activity's caller with Constants.RESPONSE_CODE_QR. A URL from any other request goes to
 * onResultHandler.
 */
package com.elvator.velmerio.act;

import android.content.Intent;
import android.os.Bundle;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.utils.EmptyUtils;
import com.velmerio.codescan.MipcaActivityCapture;

public class CodeScanActivity extends MipcaActivityCapture {

    /**
     * Request code that marks results coming back from ScanHistoryActivity.
     */
    public static final int SCAN_HISTORY = 0x100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popAct in onDestroy so the manager only holds the activity while it exists.
        ActManager.getInstance().addAct(this);
    }

    @Override
    public void startHistory() {
        Intent history = new Intent(this, ScanHistoryActivity.class);
        startActivityForResult(history, SCAN_HISTORY);

        //统计
        Utils.clickStatics("01", "QR", "rc", "01");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActManager.getInstance().popAct(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only when data carries a non-empty "url"; resultCode is not checked.
        if (data != null) {
            String result = data.getStringExtra("url");
            if (result != null && !EmptyUtils.isEmpty(result)) {
                if (requestCode == SCAN_HISTORY) {
                    Intent resultInt = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller reads the URL from the "result" extra.
                    bundle.putString("result", result);
                    resultInt.putExtras(bundle);
                    this.setResult(Constants.RESPONSE_CODE_QR, resultInt);
                    finish();
                } else {
                    onResultHandler(result);
                }
            }
        }
    }

    @Override
    public void showNoCameraPermissionToast() {
        // Shows a snackbar on the codescan_root view with the camera-permission message, using
        // DialogManager's app-detail-settings helper.
        DialogManager.showToAppDetailSettingsSnackBar(this,findViewById(R.id.codescan_root),R.string.camera_permission_not_granted);
    }

}
