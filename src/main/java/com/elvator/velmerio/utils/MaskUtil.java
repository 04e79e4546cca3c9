/*
 * Shows a full-screen dialog, built from a layout, as an overlay that is dismissed on any touch.
 * MaskEventListener's default methods let callers override only what they need. onCreateEvent
 * receives the inflated view before the dialog is shown, and onTouchEvent runs after dismissal.
 * onKeyEvent decides whether a key is consumed.
 */
package com.elvator.velmerio.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.velmerio.R;

public class MaskUtil {
	public static class MaskEventListener {
		public boolean onTouchEvent(View v, MotionEvent e) {
			return true;
		}

		public boolean onKeyEvent(int keyCode, KeyEvent event) {
			return false;
		}
		
		public void onCreateEvent(View contentView) {
			
		}
	}	
	public static void showMask(Context ctx, int layoutId, final MaskEventListener listener) {
		// A null context shows nothing and does not call the listener.
		if (ctx != null) {
			final Dialog dialog = new Dialog(ctx, R.style.Dialog_Fullscreen);
			LayoutInflater factory = LayoutInflater.from(ctx);			
			View view = factory.inflate(layoutId, null);  
			dialog.setContentView(view);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					dialog.dismiss();
					if (listener != null) {
						// The listener's return value is ignored, and the touch is always
						// consumed.
						listener.onTouchEvent(v, event);
					}
					return true;
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (listener != null) {
						// The default false lets the dialog handle the key itself, so Back still
						// closes it.
						return listener.onKeyEvent(keyCode, event);
					}
					return false;
				}
			});
			if (listener != null) {
				listener.onCreateEvent(view);
			}
			dialog.show();
		}
	}
}
