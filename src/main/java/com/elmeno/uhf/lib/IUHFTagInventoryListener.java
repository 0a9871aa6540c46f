package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder interface of an inventory listener: each batch of tags read. */
public interface IUHFTagInventoryListener extends IInterface {

    void onReadingResult(TagInfo[] tags) throws RemoteException;

    abstract class Stub extends Binder implements IUHFTagInventoryListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
