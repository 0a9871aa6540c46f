package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder interface of an inventory listener: each batch of tags read. */
public interface IUHFTagInventoryListener extends IInterface {

    void onReadingResult(TagInfo[] tags) throws RemoteException;

    abstract class Stub extends Binder implements IUHFTagInventoryListener {
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFTagInventoryListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself when it lives in this process, else null. */
        public static IUHFTagInventoryListener asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUHFTagInventoryListener ? (IUHFTagInventoryListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
