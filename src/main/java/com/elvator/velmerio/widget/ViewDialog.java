/*
 * Shows a caller-supplied view as the whole content of a dialog styled with loading_dialog, with a
 * light background dim.
 */
package com.elvator.velmerio.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elvator.velmerio.R;

/**
 * 创建一个自定义弹出框
 */
public class ViewDialog extends AlertDialog {
    private View mView;

    public ViewDialog(Context context, View view) {
        super(context, R.style.loading_dialog);
        mView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.2 keeps the screen behind mostly
        // visible.
        lp.dimAmount = 0.2f;
        setContentView(mView);
    }
}
