package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.model.DialogModel;

/**
 * The app's confirm and alert dialog, drawn from a DialogModel (texts, colours, positions). A
 * button reports to the listener and then closes the dialog.
 */
public class NormalDialog extends AlertDialog implements View.OnClickListener {

	/** Values passed as action to OnDialogEventListener.onClick. */
	public static final int ACTION_POSITIVE = 0;
	public static final int ACTION_NEGATIVE = 1;

	/** Dialog types: OK and cancel; OK alone at the right; OK alone across the whole width. */
	public static final int TYPE_CONFIRM = 0;
	public static final int TYPE_ALERT = 1;
	public static final int TYPE_ALERT_CENTER = 2;

	private final DialogModel mDialogModel;
	private final OnDialogEventListener mDialogListener;
	private final int mType;

	public interface OnDialogEventListener {
		void onClick(int action, Dialog dialog);
	}

	/** A confirm dialog with OK and cancel. */
	public NormalDialog(Context context, DialogModel dialogModel, OnDialogEventListener dialogListener) {
		this(context, dialogModel, dialogListener, TYPE_CONFIRM);
	}

	/** type: TYPE_CONFIRM, TYPE_ALERT or TYPE_ALERT_CENTER. */
	public NormalDialog(Context context, DialogModel dialogModel, OnDialogEventListener dialogListener, int type) {
		super(context, R.style.normal_dialog);
		mDialogModel = dialogModel != null ? dialogModel : new DialogModel();
		mDialogListener = dialogListener;
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_dialog);

		DialogModel m = mDialogModel;
		TextView title = (TextView) findViewById(R.id.title);
		DialogManager.initText(title, m.getTitle(), m.getTitleBackColor(), m.getTitleFontColor(),
				m.getTitleFontPosition(), true);
		TextView message = (TextView) findViewById(R.id.message);
		DialogManager.initText(message, m.getContent(), m.getContentBackColor(), m.getContentFontColor(),
				m.getContentFontPosition(), true);

		TextView ok = (TextView) findViewById(R.id.positiveButton);
		DialogManager.initText(ok, m.getOkText(), m.getOkBackColor(), m.getOkFontColor(),
				DialogManager.POSITION_CENTER, false);
		ok.setOnClickListener(this);

		TextView cancel = (TextView) findViewById(R.id.negativeButton);
		if (mType == TYPE_CONFIRM) {
			DialogManager.initText(cancel, m.getCancelText(), m.getCancelBackColor(), m.getCancelFontColor(),
					DialogManager.POSITION_CENTER, false);
			cancel.setOnClickListener(this);
		} else {
			cancel.setVisibility(View.GONE);
			if (mType == TYPE_ALERT) {
				LinearLayout buttons = (LinearLayout) findViewById(R.id.normal_dialog_buttons);
				buttons.setGravity(Gravity.RIGHT);
				int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
				ok.setPadding(padding, 0, padding, 0);
				ok.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The listener sees the dialog still showing; it closes after every click.
		if (mDialogListener != null) {
			if (v.getId() == R.id.positiveButton) {
				mDialogListener.onClick(ACTION_POSITIVE, this);
			} else if (v.getId() == R.id.negativeButton) {
				mDialogListener.onClick(ACTION_NEGATIVE, this);
			}
		}
		dismiss();
	}
}
