package com.nd.android.smartupdate.aidl;

import android.os.RemoteException;

/**
 * @desc 更新服务回调接口：调用方(另一应用)传入，UpdateService经由Binder回报下载和安装进度
 *
 */
public interface ICallback extends android.os.IInterface {
	//开始下载，total为总大小(字节)
	void onDownloadStart(long total) throws RemoteException;

	//下载进度
	void onDownloadProgress(long current, long total) throws RemoteException;

	//下载完成
	void onDownloadSuccess() throws RemoteException;

	//开始安装
	void onInstallStart() throws RemoteException;

	//下载失败
	void onFail() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.nd.android.smartupdate.aidl.ICallback {

        private static final java.lang.String DESCRIPTOR = "com.nd.android.smartupdate.aidl.ICallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub when the binder lives in this process, else a Proxy that calls it over Binder.
         */
        public static com.nd.android.smartupdate.aidl.ICallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.nd.android.smartupdate.aidl.ICallback) {
                return (com.nd.android.smartupdate.aidl.ICallback) iin;
            }
            return new com.nd.android.smartupdate.aidl.ICallback.Stub.Proxy(obj);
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
            case TRANSACTION_onDownloadStart: {
                data.enforceInterface(DESCRIPTOR);
                this.onDownloadStart(data.readLong());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadProgress: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                long _arg1 = data.readLong();
                this.onDownloadProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadSuccess: {
                data.enforceInterface(DESCRIPTOR);
                this.onDownloadSuccess();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onInstallStart: {
                data.enforceInterface(DESCRIPTOR);
                this.onInstallStart();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFail: {
                data.enforceInterface(DESCRIPTOR);
                this.onFail();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements com.nd.android.smartupdate.aidl.ICallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDownloadStart(long total) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeLong(total);
                transact(TRANSACTION_onDownloadStart, _data);
            }

            @Override
            public void onDownloadProgress(long current, long total) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeLong(current);
                _data.writeLong(total);
                transact(TRANSACTION_onDownloadProgress, _data);
            }

            @Override
            public void onDownloadSuccess() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                transact(TRANSACTION_onDownloadSuccess, _data);
            }

            @Override
            public void onInstallStart() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                transact(TRANSACTION_onInstallStart, _data);
            }

            @Override
            public void onFail() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                transact(TRANSACTION_onFail, _data);
            }

            /** Sends the call, reads back any exception the other side threw, and recycles both parcels. */
            private void transact(int code, android.os.Parcel _data) throws RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onDownloadStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDownloadProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDownloadSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onInstallStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

}
