/*
 * Shows a title, a list supplied as an adapter and a cancel control in a dialog styled by a
 * DialogModel. onCreate binds the adapter and paints the list background when the model gives a
 * non-zero content colour. Picking a row reports the row view and position to the listener and
 * then dismisses the dialog; cancel only dismisses it.
 */
package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.model.DialogModel;

public class ListDialog extends AlertDialog {

    private ListView mListView;
    private BaseAdapter mAdapter;
    private OnItemSelectListener mItemListener;
    private TextView mTitleText;
    private DialogModel mDialogModel;

    public ListDialog(Context context, BaseAdapter adapter,
                      DialogModel dialogModel, OnItemSelectListener itemListener) {
        super(context, R.style.loading_dialog);
        mAdapter = adapter;
        mItemListener = itemListener;
        mDialogModel = dialogModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);
        mListView = (ListView) findViewById(R.id.list_content);
        // A colour of 0 counts as unset, so the layout's own background stays.
        if (mDialogModel.getContentBackColor() != 0) {
            mListView.setBackgroundColor(mDialogModel.getContentBackColor());
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                if (mItemListener != null) {
                    // position is the adapter position of the tapped row.
                    mItemListener.onItemSelect(view, position);
                }
                // The dialog closes after a pick whether or not a listener is set.
                ListDialog.this.dismiss();
            }
        });
        mTitleText = (TextView) findViewById(R.id.title);
        findViewById(R.id.listdialog_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ListDialog.this.dismiss();
                    }
                });
        DialogManager.initText(mTitleText, mDialogModel.getTitle(), mDialogModel.getTitleBackColor(), mDialogModel.getTitleFontColor(), mDialogModel.getTitleFontPosition(), true);
    }

    /**
     * Called at most once per pick, before the dialog dismisses.
     */
    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

}
