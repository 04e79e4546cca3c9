/*
 * Popup menu with a top and a bottom entry from more_menu_popup. Each tap dismisses the popup
 * first and then passes the tapped view to the listener's matching method; with a null listener
 * the tap only closes the popup.
 */
package com.elvator.velmerio.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elvator.velmerio.R;

/**
 * Drop-down of the title bar's more button: "back to home" on top, "share" below. A tap closes the
 * menu and reports the entry; a touch outside just closes it.
 */
public class MoreMenuPopupWindow extends PopupWindow {

    public interface OnClickItemListener {
        void onTopClick(View v);

        void onBottomClick(View v);
    }

    public MoreMenuPopupWindow(Activity activity, final OnClickItemListener listener) {
        // The final true makes the popup focusable, so it takes focus while it is showing.
        super(LayoutInflater.from(activity).inflate(R.layout.more_menu_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set, setOutsideTouchable lets a touch outside close the popup;
        // ColorDrawable(0) is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View content = getContentView();
        content.findViewById(R.id.more_menu_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTopClick(v);
                }
            }
        });
        content.findViewById(R.id.more_menu_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onBottomClick(v);
                }
            }
        });
    }
}
