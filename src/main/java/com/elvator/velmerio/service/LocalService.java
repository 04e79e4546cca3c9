/*
 * Mirrors GuardService: its binder starts and stops GuardService, and keepService starts
 * GuardService when no process named after the package plus ":GuardService" is found running.
 */
package com.elvator.velmerio.service;

import android.content.Intent;
import android.os.RemoteException;

import com.elvator.velmerio.common.Utils;

public class LocalService extends BaseGuardService{

	private MonsterService service = new MonsterService.Stub() {
		
		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(LocalService.this.getBaseContext(),GuardService.class);
			LocalService.this.getBaseContext().stopService(i);
		}
		
		@Override
		public void startService() throws RemoteException {
			// Any exception from starting GuardService is swallowed here, so a failed start gives
			// keepService no signal.
			try {
				Intent i = new Intent(LocalService.this.getBaseContext(),GuardService.class);
				LocalService.this.getBaseContext().startService(i);
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	public MonsterService getRemoteSetvice() {
		return service;
	}
	
	@Override
	public void keepService() {
		// Checks for the process whose name is the package name plus ":GuardService", not the main
		// app process.
		boolean isRun = Utils.isProessRunning(this, getApplicationContext().getPackageName() + ":GuardService");
		if(!isRun){
			try {
				service.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
