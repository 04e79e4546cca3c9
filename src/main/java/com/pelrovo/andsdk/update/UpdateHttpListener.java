/*
 * Handles the reply to an update check and serves as both the success and the error callback of
 * the Volley request. Each reply is first offered to the listener registered in UpdateManager, and
 * a true return skips the default handling. Otherwise the body is parsed into UpdateModel, and
 * invalid data produces a toast. An update reply goes through dealUpdate, where version, package
 * and ignore checks come before DialogActivity shows the dialog; any other reply goes through
 * dealNotUpdate. Failure and status toasts appear only for manual checks.
 */
package com.pelrovo.andsdk.update;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 检查更新网络返回
 */
class UpdateHttpListener implements Response.Listener<String>, Response.ErrorListener
{
    /**
     * Server message codes read in dealNotUpdate: code 0 shows nothing, and codes 1 to 4 may show
     * the server's message text.
     */
    private static final int MSG_CODE_UPDATE = 0;
    private static final int MSG_CODE_ALREADY_NEW = 1;
    private static final int MSG_CODE_INVALID_REQUEST = 2;
    private static final int MSG_CODE_INVALID_APP = 3;
    private static final int MSG_CODE_TESTING = 4;

    private Context mContext;
    /**
     * True when the user asked for the check. It decides whether results are reported by toast and
     * whether the stored ignore choice is bypassed.
     */
    private boolean isManualUpdate;

    public UpdateHttpListener(Context context, boolean isManualUpdate)
    {
        this.mContext = context;
        this.isManualUpdate = isManualUpdate;
    }

    @Override
    public void onResponse(String response)
    {
        Logger.d(response);
        UpdateModel model = null;
        try
        {
            // A parse failure is only logged; model stays null and is treated below as invalid
            // data.
            model = JSONObject.parseObject(response, UpdateModel.class);
        }
        catch(Exception e)
        {
            Logger.e("", e);
        }

        boolean interrup = false;

        // The custom listener receives the model even when it is null, so it can handle bad data
        // itself.
        if(UpdateManager.getUpdateListener() != null)
            interrup = UpdateManager.getUpdateListener().onNetSuccess(mContext, model, isManualUpdate);

        if(!interrup)
        {
            // A null or invalid model shows a toast only on a manual check; background checks fail
            // silently.
            if(model == null || !model.isValidity())
            {
                if(isManualUpdate)
                    Toast.makeText(mContext, R.string.update_failed_data_error, Toast.LENGTH_SHORT).show();
            }
            else if(model.isUpdate())
                dealUpdate(model.getData());
            else
                dealNotUpdate(model);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        boolean interrup = false;

        if(UpdateManager.getUpdateListener() != null)
        {
            // When there is no network response, the listener gets status -1 and an empty byte
            // array.
            if(error == null || error.networkResponse == null)
                interrup = UpdateManager.getUpdateListener().onNetFailed(mContext, -1, new byte[0], isManualUpdate);
            else
                interrup = UpdateManager.getUpdateListener().onNetFailed(mContext, error.networkResponse.statusCode, error.networkResponse.data, isManualUpdate);
        }
        if(!interrup)
        {
            String netFailedText = mContext.getResources().getString(R.string.update_failed_net);
            if(isManualUpdate)
            {
                // The failure string takes the status code as its argument, or "-1" when there was
                // no response.
                if(error == null || error.networkResponse == null)
                    Toast.makeText(mContext, String.format(netFailedText, "-1"), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, String.format(netFailedText, "" + error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();
            }
            // Logged for both manual and automatic checks whenever the listener did not intercept.
            Logger.w(String.valueOf(error));
        }
    }

    /**
     * The dialog opens only when the offered version code is above the installed one and the
     * package name is empty or matches this app. For example, server 12 with installed 12 stops
     * early, with the already-latest toast on a manual check. A forced update or a manual check
     * shows the dialog even if the user chose to ignore that version.
     */
    private void dealUpdate(UpdateModel.Data data)
    {
        //检测是否最新版
        if(data.getVersionCode() <= Utils.getVersionCode(mContext))
        {
            //最新版本(如果是手动检测的话提示更新)
            if(isManualUpdate)
                Toast.makeText(mContext, R.string.update_already_new, Toast.LENGTH_SHORT).show();
            return;
        }
        //检测包名
        if(TextUtils.isEmpty(data.getPkgName()) || data.getPkgName().equals(this.mContext.getPackageName()))
        {
            if(!TextUtils.isEmpty(data.getSignedSHA1()))
            {
            }
            //开始用Dialog展示更新信息
            if(data.isForceUpdate() || isManualUpdate || !Preference.isIgnore(mContext, data.getVersionCode()))
                DialogActivity.startUpdateDialog(mContext, data);
        }
    }

    private void dealNotUpdate(UpdateModel model)
    {
        // Code 0 needs nothing here, and unknown codes match no case, so they are ignored too.
        switch(model.getMsgCode())
        {
            case MSG_CODE_UPDATE:
                break;
            case MSG_CODE_ALREADY_NEW:
            case MSG_CODE_INVALID_REQUEST:
            case MSG_CODE_INVALID_APP:
            case MSG_CODE_TESTING:
                // Empty server messages are not shown.
                if(isManualUpdate && !TextUtils.isEmpty(model.getMsg()))
                    Toast.makeText(mContext, model.getMsg(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
