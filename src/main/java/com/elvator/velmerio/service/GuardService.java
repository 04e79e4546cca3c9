/*
 * One half of a pair of services. Its binder starts and stops LocalService, and keepService starts
 * LocalService through that binder when no process named after the package is found running.
 * LocalService mirrors this for GuardService, so each one restarts the other.
 */
package com.elvator.velmerio.service;

import android.content.Intent;
import android.os.RemoteException;

import com.elvator.velmerio.common.Utils;

public class GuardService extends BaseGuardService{
	
	/**
	 * The binder returned by getRemoteSetvice; both methods act on LocalService through the base
	 * context, never on this service.
	 */
	private MonsterService service = new MonsterService.Stub() {
		
		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(GuardService.this.getBaseContext(),LocalService.class);
			GuardService.this.getBaseContext().stopService(i);
		}
		
		@Override
		public void startService() throws RemoteException {
			Intent i = new Intent(GuardService.this.getBaseContext(),LocalService.class);
			GuardService.this.getBaseContext().startService(i);
		}
	};

	@Override
	public MonsterService getRemoteSetvice() {
		return service;
	}

	@Override
	public void keepService() {
		// The process name checked is the bare package name, the app's default process.
		boolean isRun = Utils.isProessRunning(this, getApplicationContext().getPackageName());
		if(!isRun){
			try {
				service.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
