/*
 * Shows a two-button confirmation dialog whose title, message and button colours come from a
 * DialogModel given at construction. onCreate inflates the layout and styles the title and message
 * through DialogManager.initText. A click on either button reports ACTION_POSITIVE or
 * ACTION_NEGATIVE to the listener and then dismisses the dialog.
 */
package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.model.DialogModel;

public class DeleteStyleDialog extends AlertDialog implements
        View.OnClickListener {

    private TextView titleText, messageText, negativeButton, positiveBtn;

    private OnDialogEventListener mDialogListener;
    private DialogModel mDialogModel;

    /**
     * Codes passed as which to OnDialogEventListener.onClick.
     */
    public static final int ACTION_POSITIVE = 0;
    public static final int ACTION_NEGATIVE = 1;

    public DeleteStyleDialog(Context context, DialogModel dialogModel,
                             OnDialogEventListener dialogListener) {
        super(context, R.style.cutomDeleteStyleDialog);
        // The model is read only in onCreate, so it must be non-null by the time the dialog is
        // first shown.
        mDialogModel = dialogModel;
        mDialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_style_dialog);

        titleText = (TextView) findViewById(R.id.title);
        DialogManager.initText(titleText, mDialogModel.getTitle(), mDialogModel.getTitleBackColor(), mDialogModel.getTitleFontColor(), mDialogModel.getTitleFontPosition(), true);
        messageText = (TextView) findViewById(R.id.message);
        DialogManager.initText(messageText, mDialogModel.getContent(), mDialogModel.getContentBackColor(), mDialogModel.getContentFontColor(), mDialogModel.getContentFontPosition(), true);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        positiveBtn = (TextView) findViewById(R.id.positiveButton);

        positiveBtn.setTextColor(mDialogModel.getOkFontColor());
        negativeButton.setTextColor(mDialogModel.getCancelFontColor());

        negativeButton.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click still reaches the dismiss below.
        if (mDialogListener != null) {
            switch (v.getId()) {
                case R.id.positiveButton:
                    mDialogListener.onClick(ACTION_POSITIVE, this);
                    break;
                case R.id.negativeButton:
                    mDialogListener.onClick(ACTION_NEGATIVE, this);
                    break;
            }
        }
        // Dismisses after the listener returns, whichever of the two buttons was pressed.
        this.dismiss();
    }

    public interface OnDialogEventListener {
        /**
         * which is ACTION_POSITIVE or ACTION_NEGATIVE; dialog is this dialog, which is dismissed
         * right after the call.
         */
        void onClick(int which, Dialog dialog);
    }

}
