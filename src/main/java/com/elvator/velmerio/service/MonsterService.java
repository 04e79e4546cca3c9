/*
 * The Java an AIDL compiler generates from MonsterService.aidl:
 * interface MonsterService { void startService(); void stopService(); }
 */
package com.elvator.velmerio.service;

/**
 * Two calls that take no arguments and return nothing, which a bound service exposes across
 * processes; the BaseGuardService peers return a Stub's binder from onBind.
 */
public interface MonsterService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elvator.velmerio.service.MonsterService {
		/**
		 * Both sides must use the same descriptor: the proxy writes it as the interface token, and
		 * onTransact checks it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elvator.velmerio.service.MonsterService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor lets asInterface find it in the same
			// process and call it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elvator.velmerio.service.MonsterService interface,
		 * generating a proxy if needed.
		 */
		public static com.elvator.velmerio.service.MonsterService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns the stub only when the binder lives in this process; a
			// remote binder gives null and gets a Proxy instead.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elvator.velmerio.service.MonsterService))) {
				return ((com.elvator.velmerio.service.MonsterService) iin);
			}
			return new com.elvator.velmerio.service.MonsterService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each code selects one call, and any other code goes to Binder's default handling.
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_startService: {
					// enforceInterface throws SecurityException when the caller's token is not
					// DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					this.startService();
					// writeNoException tells the proxy's readException that the call succeeded.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopService: {
					data.enforceInterface(DESCRIPTOR);
					this.stopService();
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side for a remote binder: each method packs the token into a parcel, sends the
		 * transaction synchronously with flags 0, and rethrows any exception the other side
		 * reported.
		 */
		private static class Proxy implements com.elvator.velmerio.service.MonsterService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void startService() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startService, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels come from a pool, so both are recycled even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopService() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION, with startService at +0 and stopService at +1;
		 * both sides must agree on these values.
		 */
		static final int TRANSACTION_startService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public void startService() throws android.os.RemoteException;

	public void stopService() throws android.os.RemoteException;
}
