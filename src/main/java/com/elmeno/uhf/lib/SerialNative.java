/*
 * Wraps the zw_serial_native library, loaded once when the class is initialized, behind a lazily
 * created single instance. Callers open a serial port to get a FileDescriptor and later close it
 * by its integer descriptor.
 */
package com.elmeno.uhf.lib;

import android.util.Log;

import java.io.FileDescriptor;

public class SerialNative {
    private static final String TAG = "SerialNative";

    private static SerialNative mInstance = null;

    public static SerialNative getInstance() {
        if (mInstance == null) {
            mInstance = new SerialNative();
        }
        return mInstance;
    }

    private SerialNative() {

    }

    private native FileDescriptor open(String path, int baudrate, int flags);

    private native void close(int fd);

    private native int upgrade(int fd, int type);

    static {
        System.loadLibrary("zw_serial_native");
    }

    public FileDescriptor openSerial(String path, int baudrate, int flags) {
        FileDescriptor fd = open(path, baudrate, flags);
        if (fd == null) {
            Log.e(TAG, "native open returns null");
        }
        return fd;
    }

    /**
     * Skips the native call for -1 and returns true in every case, so the result does not report
     * whether closing worked.
     */
    public boolean closeSerial(int fd) {
        if (fd != -1) {
            close(fd);
        }
        return true;
    }
}
