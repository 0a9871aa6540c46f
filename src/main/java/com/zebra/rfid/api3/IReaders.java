/*
 * Process-wide singleton that remembers an Android Context and forwards reader and device attach
 * or detach notifications to a delegate set by setreaderinterface.
 */
package com.zebra.rfid.api3;

import android.content.Context;

public class IReaders {

    private static IReaders sInstance;
    private static Context mContext;
    private IReaders mDelegate;


    static IReaders getInstance(Context context) {
        // The context is replaced on every call, even when the instance already exists.
        mContext = context;
        if (sInstance == null) {
            sInstance = new IReaders();
        }
        return sInstance;
    }

    static IReaders getInstance() {
        if (sInstance == null) {
            sInstance = new IReaders();
        }
        return sInstance;
    }

    public void setreaderinterface(IReaders delegate) {
        this.mDelegate = delegate;
    }

    static Context getContext() {
        return mContext;
    }

    public void readerAvailable(String strAddress) {
        // Each forwarding method needs setreaderinterface to have been called first; with no
        // delegate set, mDelegate is null and the call throws NullPointerException.
        mDelegate.readerAvailable(strAddress);
    }

    public void readerDisappeared(String strAddress) {
        mDelegate.readerDisappeared(strAddress);
    }

    public void USBDeviceAttached(String strAddress) {
        mDelegate.USBDeviceAttached(strAddress);
    }

    public void USBDeviceDetached(String strAddress) {
        mDelegate.USBDeviceDetached(strAddress);
    }

    public void NGEDeviceAttached(String strAddress) {
        mDelegate.NGEDeviceAttached(strAddress);
    }

    public void NGEDeviceDeAttached(String strAddress) {
        mDelegate.NGEDeviceDeAttached(strAddress);
    }
}
