/*
 * Written by hand: this build has no AIDL compiler, so this is the plain Java a compiler would make of
 *     interface IProcessService { String getServiceName(); }
 * (the interface, its Stub binder and the Stub's proxy). MainService and RemoteService hand each other
 * a Stub, so each process can ask by name whether the other one is alive.
 */
package com.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Through a Proxy this call blocks until the other process answers. It throws RemoteException when
 * the call cannot be delivered, for example when that process has died.
 */
public interface IProcessService extends IInterface {

    String getServiceName() throws RemoteException;

    /**
     * The binder a service returns from onBind; subclasses answer getServiceName.
     */
    abstract class Stub extends Binder implements IProcessService {

        /**
         * Both sides use the same text: the proxy writes it as the interface token, onTransact
         * checks it, and attachInterface registers the Stub under it.
         */
        private static final String DESCRIPTOR = "com.aidl.IProcessService";

        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering here lets queryLocalInterface find this Stub, so a caller in the same
            // process gets it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub itself when the binder lives in this process, else a proxy that calls
         * across; null for a null binder.
         */
        public static IProcessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IProcessService) {
                return (IProcessService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The binder framework sends this code to ask for the descriptor, for example
                // through getInterfaceDescriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName:
                    // Throws SecurityException when the caller wrote a different token, before any
                    // work is done.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getServiceName();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProcessService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way, so this thread waits for the reply parcel.
                    remote.transact(TRANSACTION_getServiceName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
