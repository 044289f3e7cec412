/*
 * Binder IPC contract with one call, empty(), laid out the way AIDL-generated code is. Stub is the
 * service side: it registers itself under the descriptor and dispatches incoming transactions to
 * empty(). asInterface gives callers the local object when the binder lives in the same process,
 * and otherwise a Proxy that marshals the call through Parcels. When the remote side does not
 * handle the transaction, Proxy falls back to a process-wide default implementation, which can be
 * set at most once.
 */
package com.mibelor.dualaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmtCntComp extends IInterface {
    /** Default implementation for ISmtCntComp. */
    class Default implements ISmtCntComp {
        @Override
        public void empty() throws RemoteException {}

        /**
         * Default's empty() does nothing, and its asBinder returns null, so it is not backed by
         * any binder.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements ISmtCntComp {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ISmtCntComp";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching under the descriptor makes queryLocalInterface in this process return this
            // object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISmtCntComp interface,
         * generating a proxy if needed.
         */
        public static ISmtCntComp asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the caller is in the same process, so no
            // marshalling is needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmtCntComp))) {
                return ((ISmtCntComp) iin);
            }
            // Each call that reaches this line wraps the binder in a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Descriptor queries are answered without checking an interface token.
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(descriptor);
                        return true;
                    }
                case TRANSACTION_empty:
                    {
                        // Checks the token the Proxy wrote first; a mismatch throws
                        // SecurityException before empty() runs.
                        data.enforceInterface(descriptor);
                        this.empty();
                        // Writing "no exception" is what lets Proxy's readException return
                        // normally.
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        // Any unknown code falls through to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        public static class Proxy implements ISmtCntComp {
            /**
             * Static, so all proxies share it; it is set only through Stub.setDefaultImpl.
             */
            public static ISmtCntComp sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void empty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make a synchronous call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_empty, data, reply, 0);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is set, the call goes to the default instead.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().empty();
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first code available for user calls; onTransact and Proxy must use the same value.
         */
        static final int TRANSACTION_empty = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static ISmtCntComp getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISmtCntComp impl) {
            // Any call after a default has been set throws, even when it passes null.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null implementation is rejected by returning false, and the slot stays empty.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    void empty() throws RemoteException;
}
