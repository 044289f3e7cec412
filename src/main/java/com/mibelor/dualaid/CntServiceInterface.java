package com.mibelor.dualaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SmtCntService (the companion service that SmtServService binds to keep
 * both alive). It carries only a no-op call.
 */
public interface CntServiceInterface extends IInterface {

    /**
     * Both sides must use this exact string; it is checked on every call.
     */
    String DESCRIPTOR = "com.mibelor.dualaid.CntServiceInterface";

    void empty() throws RemoteException;

    abstract class Stub extends Binder implements CntServiceInterface {
        /**
         * The only call code here; any other code goes to Binder's default handling.
         */
        static final int TRANSACTION_empty = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object so that queryLocalInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CntServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process this is the object itself, with no parcel round trip.
            if (local instanceof CntServiceInterface) {
                return (CntServiceInterface) local;
            }
            // From another process, a proxy that sends each call over the binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_empty) {
                // Rejects calls whose token names a different interface.
                data.enforceInterface(DESCRIPTOR);
                empty();
                // Written even for this void call, because the proxy's readException expects it.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CntServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void empty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_empty, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the parcels are returned even when the remote call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
