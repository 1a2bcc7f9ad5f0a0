/*
 * Declares a binder interface with a single download call that takes a package name and a callback
 * binder, plus an abstract Stub that receives incoming transactions and dispatches them to the
 * implementing object's download method.
 */
package com.nd.android.smartupdate.aidl;

import android.os.RemoteException;

/**
 * @desc 更新服务接口
 *
 */
public interface IUpdateService extends android.os.IInterface {
	//下载
	void download(String packageName, ICallback callback) throws RemoteException;
	
    public static abstract class Stub extends android.os.Binder implements com.nd.android.smartupdate.aidl.IUpdateService {
    	
        private static final java.lang.String DESCRIPTOR = "com.nd.android.smartupdate.aidl.IUpdateService";
        
        /**
         * Attaching itself under DESCRIPTOR lets a same-process lookup for that descriptor return
         * this object directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_download: {
                // The token check rejects the call unless the caller wrote the same descriptor;
                // arguments are then read in the order they were written, the string first and
                // then the callback binder.
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                com.nd.android.smartupdate.aidl.ICallback _arg1;
                _arg1 = com.nd.android.smartupdate.aidl.ICallback.Stub.asInterface(data.readStrongBinder());
                this.download(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }
        
        /**
         * First user transaction code; callers must send this same code to reach download.
         */
        static final int TRANSACTION_download = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    
}
