/*
 * Declares the binder contract a client uses to read the push service's device token and last
 * error text. The nested Stub is the service-side half: it registers itself under DESCRIPTOR, and
 * onTransact routes each incoming transaction code to the matching abstract method. Each result is
 * written back to the reply parcel. PushService supplies the concrete Stub.
 */
package com.nd.push;

public interface IPushService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.nd.push.IPushService {
		private static final java.lang.String	DESCRIPTOR	= "com.nd.push.IPushService";

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface with the same
			// string return it directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION is the framework's descriptor query, answered without checking
			// the caller's token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getDeviceToken: {
				// Rejects a parcel whose interface token differs from DESCRIPTOR before any method
				// runs.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getDeviceToken();
				// The reply layout must match what the client reads: first the no-exception
				// marker, then the string.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getErrorDes: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getErrorDes();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The codes start at FIRST_CALL_TRANSACTION so they stay clear of the framework's reserved
		 * codes; the two methods take offsets 0 and 1.
		 */
		static final int	TRANSACTION_getDeviceToken	= (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int	TRANSACTION_getErrorDes		= (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public java.lang.String getDeviceToken() throws android.os.RemoteException;

	public java.lang.String getErrorDes() throws android.os.RemoteException;
}
