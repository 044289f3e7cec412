/*
 * Binder interface with a single no-argument call, empty, sent as transaction code 1. asInterface
 * returns the local object for a binder in the same process and otherwise wraps it in a Proxy. The
 * Proxy writes the interface token and transacts. Stub.onTransact checks the token and dispatches
 * to the implementation. A process-wide default implementation, set at most once, handles calls
 * the remote side did not take.
 */
package com.mibelor.dualaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadComponent extends IInterface {
    public static abstract class Stub extends Binder implements DownloadComponent {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.IDownloadComponent";
        static final int TRANSACTION_empty = 1;

        /**
         * Client side: it holds the remote binder and turns each call into a transaction.
         */
        public static class Proxy implements DownloadComponent {
            /**
             * The fallback shared by all proxies. It is written only by setDefaultImpl and is
             * static, so the first non-null value set stays for the life of the process.
             */
            public static DownloadComponent sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void empty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Both parcels come from the pool and go back to it in the finally block, on the
                // normal, fallback and exception paths alike.
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only in
                    // that case, and only with a default set, does the call go to the default
                    // implementation. In every other case the reply is read, and readException
                    // rethrows an exception the remote side recorded.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().empty();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is this type is used directly
         * without marshalling, and any other binder is wrapped in a Proxy.
         */
        public static DownloadComponent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof DownloadComponent)) {
                return new Proxy(obj);
            }
            return (DownloadComponent) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            empty();
            reply.writeNoException();
            return true;
        }

        /**
         * A second call throws even if the argument is null. A null argument when nothing is set
         * returns false and sets nothing.
         */
        public static boolean setDefaultImpl(DownloadComponent impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static DownloadComponent getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder is null, for use as a fallback or in tests.
     */
    public static class Default implements DownloadComponent {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void empty() throws RemoteException {
        }
    }

    void empty() throws RemoteException;
}
