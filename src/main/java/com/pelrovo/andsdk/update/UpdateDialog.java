/*
 * Shows an update prompt built from one UpdateModel.Data. onCreate inflates the layout, decides
 * whether the update is forced, and fills the text from getContent. onClick then either starts the
 * download and install through UpdateManager.startUpdate or closes the dialog, first storing the
 * version as ignored in Preference if the box is ticked. A forced update hides the ignore box and
 * the cancel button and makes the dialog uncancelable, so the update button is the only way out.
 * The update button does nothing until Utils.checkStoragePermission passes.
 */
package com.pelrovo.andsdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 展示更新信息
 */
class UpdateDialog extends AlertDialog
        implements View.OnClickListener
{
    /**
     * Each format ends with a line break, and the notes block also starts with one so it stands
     * apart from the version and size lines.
     */
    private static final String NEW_VERSION = "最新版本：%s\n\r";//版本号
    private static final String NEW_SIZE = "文件大小：%s\n\r";//文件大小
    private static final String NEW_CONTENT = "\n\r更新内容：\n\r%s";//更新内容

    private UpdateModel.Data mData;
    private Activity mActivity;
    /**
     * Set once in onCreate; when true, the update button leaves the dialog open after starting the
     * update.
     */
    private boolean isForce;

    private TextView mContent;
    private TextView mTooOldText;
    private CheckBox mIgnore;
    private Button mUpdateBtn;
    private Button mCancelBtn;

    public UpdateDialog(Activity activity, UpdateModel.Data data)
    {
        super(activity);
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));//设置窗口背景透明,相当于透明层
        this.setContentView(R.layout.update_dialog);

        this.mContent = (TextView) this.findViewById(R.id.update_dialog_content);
        this.mTooOldText = (TextView) this.findViewById(R.id.update_dialog_too_old);
        this.mIgnore = (CheckBox) this.findViewById(R.id.update_dialog_ignore);
        this.mUpdateBtn = (Button) this.findViewById(R.id.update_dialog_update_btn);
        this.mCancelBtn = (Button) this.findViewById(R.id.update_dialog_cancel_btn);

        //是否不更新将无法继续使用
        boolean isTooOld = mData.getForceVersion() > 0
                && mData.getForceVersion() < Utils.getVersionCode(this.getContext())
                ? false : true;
        //服务端指定强制更新并且太老了
        this.isForce = mData.isForceUpdate() && isTooOld;
        // isTooOld is false only when forceVersion is positive and below the installed version
        // code. For example, forceVersion 5 with installed 7 gives false, so a server-forced
        // update still shows as optional, while forceVersion 0 or 9 gives true.
        if(this.isForce)
        {
            this.mIgnore.setVisibility(View.GONE);
            this.mCancelBtn.setVisibility(View.GONE);
            this.mTooOldText.setVisibility(View.VISIBLE);
            // Outside taps and the back key are both blocked, so a forced dialog cannot be
            // dismissed.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        }

        this.mContent.setText(this.getContent());

        this.mUpdateBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);
    }

    private String getContent()
    {
        StringBuilder content = new StringBuilder();
        content.append(String.format(NEW_VERSION, mData.getVersionName()));
        // The size line is left out when the server reports a size of zero or less.
        if(mData.getApkSize() > 0)
            content.append(String.format(NEW_SIZE, Utils.parseFileSize(mData.getApkSize())));
        content.append(String.format(NEW_CONTENT, mData.getUpdateInfo()));
        return content.toString();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.update_dialog_update_btn)
        {
            // If the permission check fails, nothing else happens and the dialog stays open for
            // another tap.
            if(Utils.checkStoragePermission(mActivity))
            {
                UpdateManager.startUpdate(this.getContext(), mData);
                // A forced dialog stays up after the download starts.
                if(!this.isForce)
                    this.cancel();
            }
        }
        else if(v.getId() == R.id.update_dialog_cancel_btn)
        {
            // The ignore flag is saved only on cancel and is keyed by the server's version code;
            // UpdateHttpListener reads it before showing the dialog for automatic checks.
            if(this.mIgnore.isChecked())
                Preference.saveIgnore(this.getContext(), mData.getVersionCode());
            this.cancel();
        }
    }
}
