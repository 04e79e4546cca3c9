/*
 * Static helpers that build, show and track the app's dialogs, toasts, date picker and settings
 * snackbar. Most show methods keep the newest instance in a static field, so a later call replaces
 * the reference and clearAll can cancel whatever is still on screen. The two confirm variants
 * share one field, so only the latest confirm dialog is tracked. Text and view toasts cancel the
 * previous toast before showing a new one, while the image toast reuses a single Toast and its
 * view.
 */
package com.elvator.velmerio.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.velmerio.R;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.model.WebListModel;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.widget.ConfirmRedDialog;
import com.elvator.velmerio.widget.DeleteStyleDialog;
import com.elvator.velmerio.widget.ListDialog;
import com.elvator.velmerio.widget.MyDatePickerDialog;
import com.elvator.velmerio.widget.NormalDialog;
import com.elvator.velmerio.widget.ViewDialog;

import java.util.Calendar;
import java.util.List;

/**
 * 选择各种Dialog，如常规Dialog、定义样式的Dialog
 */

public class DialogManager {

    /**
     * Only LENGTH_LONG is translated, to Toast.LENGTH_LONG. Every other duration, LENGTH_SHORT
     * included, goes to Toast.setDuration unchanged.
     */
    public static final int LENGTH_SHORT = 1000;
    public static final int LENGTH_LONG = 3000;

    /**
     * initText recognises these values for alignment, and any other value centres the text.
     */
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_RIGHT = "right";
    public static final String POSITION_CENTER = "center";

    /**
     * Each field holds the newest dialog of its kind so clearAll can cancel it, but clearAll does
     * not cover mDeleteStyleDialog.
     */
    private static Dialog mAlertDialog;
    private static Dialog mConfirmDialog;
    private static Dialog mListDialog;
    private static Dialog mMaskDialog;
    private static Dialog mDeleteStyleDialog;

    private static Toast mToast;

    private static MyDatePickerDialog mDateDialog;

    /**
     * This toast is created on the first image-toast call and reused after that, so its view,
     * margin and duration all come from that first call.
     */
    private static Toast mImgMsgToast;

    /**
     * 通知性对话框
     */
    public static Dialog showAlertDialog(Context context, DialogModel dialogModel, boolean isCenter, NormalDialog.OnDialogEventListener onDialogEventListener) {
        // isCenter selects the centred alert type. Touches outside the dialog are disabled, while
        // the back key keeps the Dialog default of cancelling.
        mAlertDialog = new NormalDialog(context, dialogModel, onDialogEventListener, isCenter ? NormalDialog.TYPE_ALERT_CENTER : NormalDialog.TYPE_ALERT);
        mAlertDialog.setCanceledOnTouchOutside(false);

        mAlertDialog.show();
        return mAlertDialog;
    }

    /**
     * 确认型对话框
     */
    public static Dialog showConfirmDialog(Context context, DialogModel dialogModel, NormalDialog.OnDialogEventListener onDialogEventListener) {

        // This dialog shares mConfirmDialog with showRedConfirmDialog, so showing either one drops
        // the reference to the other.
        mConfirmDialog = new NormalDialog(context, dialogModel, onDialogEventListener);
        mConfirmDialog.setCanceledOnTouchOutside(false);

        mConfirmDialog.show();
        return mConfirmDialog;
    }

    /**
     * 红色确认型对话框
     */
    public static Dialog showRedConfirmDialog(Context context, DialogModel dialogModel, ConfirmRedDialog.OnDialogEventListener onDialogEventListener) {

        mConfirmDialog = new ConfirmRedDialog(context, dialogModel, onDialogEventListener);
        // dialogModel.isCancel() controls both outside touches and the back key, whereas the other
        // dialogs here only block outside touches.
        mConfirmDialog.setCanceledOnTouchOutside(dialogModel.isCancel());
        mConfirmDialog.setCancelable(dialogModel.isCancel());
        mConfirmDialog.show();
        return mConfirmDialog;
    }

    /**
     * 创建带有删除风格的Dialog
     *
     * @param context
     * @param dialogModel
     * @param onDialogEventListener
     * @return
     */
    public static Dialog showDeleteStyleConfirmDialog(Context context, DialogModel dialogModel, DeleteStyleDialog.OnDialogEventListener onDialogEventListener) {
        mDeleteStyleDialog = new DeleteStyleDialog(context, dialogModel, onDialogEventListener);
        mDeleteStyleDialog.setCanceledOnTouchOutside(false);
        mDeleteStyleDialog.show();
        return mDeleteStyleDialog;
    }


    /**
     * 初始化 loading 弹窗，不会show()
     */
    public static Dialog getLoadingDialog(Context context, String msg, boolean isCancelable) {
        // The loading dialog is not stored in any field, so clearAll never cancels it, and the
        // caller must show and dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setMessage(msg);
        return progressDialog;
    }


    /**
     * 列表对话框
     */
    public static Dialog showListDialog(Context context, List<WebListModel> items, DialogModel dialogModel, ListDialog.OnItemSelectListener onItemSelectListener) {
        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the WebListModel, so any code that calls
                // getItem gets the index back.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WebListModel item = items.get(position);
                // A fresh row is inflated on every call and convertView is ignored. A default item
                // gets an opaque light grey background (0xffDEDEDE), and all other items get a
                // transparent one.
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_dialog, null);
                TextView listItem = (TextView) view.findViewById(R.id.item_list_dialog_text);
                listItem.setText(item.getName());
                if (item.getIsDefault()) {
                    view.setBackgroundColor(0xffDEDEDE);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };

        mListDialog = new ListDialog(context, baseAdapter, dialogModel, onItemSelectListener);
        mListDialog.setCanceledOnTouchOutside(false);

        mListDialog.show();

        return mListDialog;
    }

    public static void showNoticeDialog(Context context, String msg, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }

        // The previous toast is cancelled first, so rapid calls replace the message instead of
        // queuing behind it. The vertical margin of 0.1 raises the toast by a tenth of the
        // container height.
        mToast = new Toast(context);
        mToast.setMargin(0f, 0.1f);

        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.toast_dialog_bg);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        mToast.setView(textView);
        // For example, LENGTH_LONG (3000) becomes Toast.LENGTH_LONG, while LENGTH_SHORT (1000)
        // reaches setDuration as 1000.
        mToast.setDuration(duration == LENGTH_LONG ? Toast.LENGTH_LONG : duration);
        mToast.show();
    }

    public static void showNoticeDialog(Context context, int stringId, int duration) {
        String path = context.getResources().getString(stringId);
        showNoticeDialog(context, path, duration);
    }

    public static void showNoticeDialog(Context context, View view, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = new Toast(context);
        // This follows the same replace-the-previous rule as the text toast, with a larger margin
        // of 0.3 for a view the caller supplies.
        mToast.setMargin(0f, 0.3f);

        mToast.setView(view);
        mToast.setDuration(duration == LENGTH_LONG ? Toast.LENGTH_LONG : duration);
        mToast.show();
    }

    /**
     * Returns the last text or view toast, or null before the first one, because the image toast
     * is kept in a separate field.
     */
    public static Toast getNotice() {
        return mToast;
    }


    public static void showNoticeDialog(Context context, int imgId, int stringId, int duration) {
        showNoticeDialog(context, imgId, context.getResources().getString(stringId), duration);
    }

    /**
     * The method is synchronized on the class because it reads and updates the shared image toast
     * and its view. Once the toast exists, its view is reused and only the text changes, plus the
     * image when imgId is non-zero. So a call with image A followed by a call with imgId 0 still
     * shows A.
     */
    public static synchronized void showNoticeDialog(Context context, int imgId, String msg, int duration) {
        View view;
        if (mImgMsgToast != null) {
            view = mImgMsgToast.getView();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_toast, null);
        }

        TextView txt = (TextView) view.findViewById(R.id.img_msg_tost_title);
        txt.setText(msg);

        if (imgId != 0) {
            ImageView img = (ImageView) view.findViewById(R.id.img_msg_tost_img);
            img.setImageResource(imgId);
        }

        if (mImgMsgToast == null) {
            mImgMsgToast = new Toast(context);
            mImgMsgToast.setMargin(0f, 0.3f);
            mImgMsgToast.setView(view);
            // The duration is applied only here, so later calls keep the duration from the first
            // call.
            mImgMsgToast.setDuration(duration == LENGTH_LONG ? Toast.LENGTH_LONG : duration);
        }
        mImgMsgToast.show();
    }

    /**
     * 显示遮罩
     *
     * @return
     */
    public static Dialog showMaskDialog(Context context, String msg) {
        // While the mask is showing, the existing dialog is returned unchanged and the new msg is
        // ignored. When shown fresh, an empty msg hides the message view.
        if (mMaskDialog == null || !mMaskDialog.isShowing()) {
            View view = LayoutInflater.from(context).inflate(R.layout.mask_dialog, null);
            if (EmptyUtils.isEmpty(msg)) {
                view.findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                TextView txt = (TextView) view.findViewById(R.id.message);
                txt.setText(msg);
            }

            mMaskDialog = new ViewDialog(context, view);
            mMaskDialog.setCanceledOnTouchOutside(false);
            mMaskDialog.show();
            return mMaskDialog;
        }
        return mMaskDialog;
    }

    /**
     * 关闭遮罩
     */
    public static void cancelMaskDialog() {
        // Uses dismiss, so the cancel callbacks that clearAll's cancel would trigger are not
        // fired.
        if (mMaskDialog != null && mMaskDialog.isShowing()) {
            mMaskDialog.dismiss();
        }
    }


    public static DatePickerDialog showDateDialog(Context context, final OnDateSetListener listener) {
        mDateDialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                try {
                    Calendar c = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar's, so they pass straight into
                    // Calendar.set. Only year, month and day are set, so the epoch value keeps the
                    // current time of day rather than midnight.
                    c.set(year, month, day);
                    if (listener != null) {
                        listener.onDateSet(c.getTimeInMillis());
                    }
                } catch (Exception e) {
                    // Errors from the conversion or from the listener are logged with an empty tag
                    // and message and are not rethrown.
                    Log.e("", "", e);
                }
            }
        });
        mDateDialog.setCanceledOnTouchOutside(false);
        mDateDialog.show();
        return mDateDialog;
    }

    public interface OnDateSetListener {

        /**
         * The instant reaching this method is built with the default time zone.
         */
        void onDateSet(long epochDateTime);
    }


    public static Snackbar showToAppDetailSettingsSnackBar(final Context context, View view, int msgId) {
        Snackbar mSnackbar = Snackbar.make(view, msgId
                , Snackbar.LENGTH_LONG)
                .setAction("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package: URI points the application details settings screen at this
                        // app's own entry.
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        context.startActivity(mIntent);
                    }
                });
        mSnackbar.show();
        return mSnackbar;
    }


    public static void initText(TextView item, String text, int bgColor, int textColor, String position, boolean isGone) {
        // Empty text keeps whatever the view already held, and with isGone it also hides the view.
        // Non-empty text never makes a hidden view visible again.
        if (!EmptyUtils.isEmpty(text)) {
            item.setText(text);
        } else if (isGone) {
            item.setVisibility(View.GONE);
        }

        item.setBackgroundColor(bgColor);
        item.setTextColor(textColor);

        // A null, empty or unrecognised position centres the text, while left and right add
        // vertical centring on that side.
        if (EmptyUtils.isEmpty(position)) {
            item.setGravity(Gravity.CENTER);
        } else if (position.equals(DialogManager.POSITION_RIGHT)) {
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else if (position.equals(DialogManager.POSITION_LEFT)) {
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            item.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Cancels each tracked dialog that is still showing. The delete-style dialog, loading dialogs
     * and toasts are left alone, and the fields keep their references.
     */
    public static void clearAll() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.cancel();
        }
        if (mListDialog != null && mListDialog.isShowing()) {
            mListDialog.cancel();
        }
        if (mMaskDialog != null && mMaskDialog.isShowing()) {
            mMaskDialog.cancel();
        }
        if (mDateDialog != null && mDateDialog.isShowing()) {
            mDateDialog.cancel();
        }
    }
}
