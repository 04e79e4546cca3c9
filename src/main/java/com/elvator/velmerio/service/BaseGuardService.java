package com.elvator.velmerio.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Base of the keep-alive pair LocalService (main process) and GuardService (its own process).
 * Each hands out its MonsterService on bind and binds the other one; when the other one goes,
 * keepService() starts it again if its process is gone, and the binding is renewed.
 */
public abstract class BaseGuardService extends Service {

	private boolean mDestroyed;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mDestroyed) {
				return;
			}
			keepService();
			bindPeer();
		}
	};

	/** The binder handed to the peer. */
	public abstract MonsterService getRemoteSetvice();

	/** Starts the peer when its process is not running. */
	public abstract void keepService();

	@Override
	public IBinder onBind(Intent intent) {
		return getRemoteSetvice().asBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		keepService();
		bindPeer();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		try {
			unbindService(mConnection);
		} catch (IllegalArgumentException e) {
			// never bound
		}
		super.onDestroy();
	}

	private void bindPeer() {
		Class<?> peer = this instanceof LocalService ? GuardService.class : LocalService.class;
		bindService(new Intent(this, peer), mConnection, Context.BIND_IMPORTANT);
	}
}
