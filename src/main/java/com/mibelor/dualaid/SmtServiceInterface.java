package com.mibelor.dualaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Binder interface of SmtServService: stopping cloned apps, the memory white list and the running
 * apps' memory figures.
 */
public interface SmtServiceInterface extends IInterface {

    /**
     * Both sides must use this exact string. The stub's enforceInterface checks it on every call.
     */
    String DESCRIPTOR = "com.mibelor.dualaid.SmtServiceInterface";

    boolean stopApp(String pkg, int user) throws RemoteException;

    void saveMemoryWhite(String pkgs) throws RemoteException;

    boolean isRunning_64(String pkg, int user) throws RemoteException;

    void empty() throws RemoteException;

    int getVersion() throws RemoteException;

    Map<String, Long> getMemoryList() throws RemoteException;

    ArrayList<HashMap> getRunningAppMemoryInfos(int user) throws RemoteException;

    abstract class Stub extends Binder implements SmtServiceInterface {
        /**
         * These codes are the wire contract. Proxy and stub must number the methods alike,
         * counting up from FIRST_CALL_TRANSACTION. Renumbering breaks calls between builds that
         * differ.
         */
        static final int TRANSACTION_stopApp = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_saveMemoryWhite = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isRunning_64 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_empty = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getMemoryList = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getRunningAppMemoryInfos = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static SmtServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process the stub itself is returned, so calls go direct with no
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SmtServiceInterface) {
                return (SmtServiceInterface) local;
            }
            // In any other process, calls go through a proxy that parcels them.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // Answers a request for the descriptor from the other side.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_stopApp: {
                    // Throws SecurityException when the token written first is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match the proxy's write order: the string, then the int.
                    boolean result = stopApp(data.readString(), data.readInt());
                    // Comes before the result, since the proxy's readException reads this header
                    // first.
                    reply.writeNoException();
                    // A boolean travels as the int 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_saveMemoryWhite:
                    data.enforceInterface(DESCRIPTOR);
                    saveMemoryWhite(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRunning_64: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRunning_64(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_empty:
                    data.enforceInterface(DESCRIPTOR);
                    empty();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMemoryList: {
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, Long> result = getMemoryList();
                    reply.writeNoException();
                    // writeMap writes each value with its type, so Long values come back as Long.
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getRunningAppMemoryInfos: {
                    data.enforceInterface(DESCRIPTOR);
                    ArrayList<HashMap> result = getRunningAppMemoryInfos(data.readInt());
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles the standard ones and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SmtServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Always recycles data. On an exception it also recycles reply and rethrows. On
             * success, the caller must recycle reply after reading it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call, which waits until the service replies.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote in place of writeNoException.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                // The token must be written first, because the stub's enforceInterface reads it
                // before anything else.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean stopApp(String pkg, int user) throws RemoteException {
                Parcel data = start();
                data.writeString(pkg);
                data.writeInt(user);
                Parcel reply = call(TRANSACTION_stopApp, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void saveMemoryWhite(String pkgs) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgs);
                // The reply carries no result and is recycled at once.
                call(TRANSACTION_saveMemoryWhite, data).recycle();
            }

            @Override
            public boolean isRunning_64(String pkg, int user) throws RemoteException {
                Parcel data = start();
                data.writeString(pkg);
                data.writeInt(user);
                Parcel reply = call(TRANSACTION_isRunning_64, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void empty() throws RemoteException {
                call(TRANSACTION_empty, start()).recycle();
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, start());
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Long> getMemoryList() throws RemoteException {
                Parcel reply = call(TRANSACTION_getMemoryList, start());
                // readHashMap needs a class loader for values of non-platform types; this
                // interface's own loader is used.
                Map<String, Long> result = reply.readHashMap(getClass().getClassLoader());
                reply.recycle();
                return result;
            }

            @Override
            @SuppressWarnings("unchecked")
            public ArrayList<HashMap> getRunningAppMemoryInfos(int user) throws RemoteException {
                Parcel data = start();
                data.writeInt(user);
                Parcel reply = call(TRANSACTION_getRunningAppMemoryInfos, data);
                // The list's HashMaps are read back with the same loader.
                ArrayList<HashMap> result = reply.readArrayList(getClass().getClassLoader());
                reply.recycle();
                return result;
            }
        }
    }
}
