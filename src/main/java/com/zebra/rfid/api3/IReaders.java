package com.zebra.rfid.api3;

import android.content.Context;

/**
 * A process-wide singleton that forwards every reader event to the delegate set through
 * setreaderinterface.
 */
public class IReaders {

    private static IReaders mIreader;
    private static Context mContext;
    private IReaders mReader;


    static IReaders getInstance(Context context) {
        // The stored context is replaced on every call, even when the instance already exists.
        mContext = context;
        if (mIreader == null) {
            mIreader = new IReaders();
        }
        return mIreader;
    }

    static IReaders getInstance() {
        if (mIreader == null) {
            mIreader = new IReaders();
        }
        return mIreader;
    }

    public void setreaderinterface(IReaders mReader) {
        this.mReader = mReader;
    }

    static Context getContext() {
        return mContext;
    }

    public void readerAvailable(String strAddress) {
        // setreaderinterface must be called first; otherwise this and every forwarder below throw
        // NullPointerException.
        mReader.readerAvailable(strAddress);
    }

    public void readerDisappeared(String strAddress) {
        mReader.readerDisappeared(strAddress);
    }

    public void USBDeviceAttached(String strAddress) {
        mReader.USBDeviceAttached(strAddress);
    }

    public void USBDeviceDetached(String strAddress) {
        mReader.USBDeviceDetached(strAddress);
    }

    public void NGEDeviceAttached(String strAddress) {
        mReader.NGEDeviceAttached(strAddress);
    }

    public void NGEDeviceDeAttached(String strAddress) {
        mReader.NGEDeviceDeAttached(strAddress);
    }
}
