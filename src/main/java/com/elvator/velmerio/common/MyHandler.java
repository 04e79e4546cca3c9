package com.elvator.velmerio.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner (an activity or fragment) only weakly, so pending
 * messages do not keep it alive. Messages arriving after the owner is gone are dropped.
 */
public abstract class MyHandler<T> extends Handler {

	private final WeakReference<T> mReference;

	public MyHandler(T reference) {
		super(Looper.getMainLooper());
		mReference = new WeakReference<T>(reference);
	}

	@Override
	public final void handleMessage(Message msg) {
		T reference = mReference.get();
		if (reference != null) {
			handleMessage(reference, msg);
		}
	}

	protected abstract void handleMessage(T reference, Message msg);
}
