/*
 * A two-button confirmation dialog whose title, message and button labels come from a DialogModel.
 * The constructor only stores the model and listener. onCreate inflates the layout, binds the
 * texts and registers this class as the click handler for both buttons. A tap reports
 * ACTION_POSITIVE for the right button or ACTION_NEGATIVE for the left one, together with the
 * dialog itself, and then closes it.
 */
package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.model.DialogModel;

public class ConfirmRedDialog extends AlertDialog implements
        View.OnClickListener {
    public final static int ACTION_POSITIVE = 0;
    public final static int ACTION_NEGATIVE = 1;

    private OnDialogEventListener mDialogListener;
    private DialogModel mDialogModel;

    private TextView leftBtn, rightBtn;
    private TextView title;
    private TextView messageText;

    public interface OnDialogEventListener {
        void onClick(int action, Dialog d);
    }

    public ConfirmRedDialog(Context context,
                            DialogModel mDialogModel,
                            OnDialogEventListener mDialogListener) {
        super(context, R.style.cutomDeleteStyleDialog);
        this.mDialogModel = mDialogModel;
        this.mDialogListener = mDialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_red);
        title = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        leftBtn = (TextView) findViewById(R.id.negativeButton);
        rightBtn = (TextView) findViewById(R.id.positiveButton);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        // mDialogModel is read here, so it must be non-null by the time the dialog is first shown.
        title.setText(mDialogModel.getTitle());
        messageText.setText(mDialogModel.getContent());
        leftBtn.setText(mDialogModel.getLeftContent());
        rightBtn.setText(mDialogModel.getRightContent());

    }

    @Override
    public void onClick(View v) {
        if (mDialogListener != null) {
            switch (v.getId()) {
                case R.id.positiveButton:
                    mDialogListener.onClick(ACTION_POSITIVE, this);
                    break;
                case R.id.negativeButton:
                    mDialogListener.onClick(ACTION_NEGATIVE, this);
                    break;
                default:
                    break;
            }
        }
        // Runs on every tap, even with no listener set or an id that matches neither button, so
        // the dialog always closes after the callback.
        dismiss();
    }

}
