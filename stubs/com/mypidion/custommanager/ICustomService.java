// Stand-in for the device's custom property service interface (binder "customservice"), which
// older images use for the scan-key setting.
package com.mypidion.custommanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICustomService extends IInterface {
    void setBBProperty(String key, String value) throws RemoteException;

    String getBBProperty(String key) throws RemoteException;

    abstract class Stub extends Binder implements ICustomService {
        private static final String DESCRIPTOR = "com.mypidion.custommanager.ICustomService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomService asInterface(IBinder binder) {
            return binder == null ? null : (ICustomService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
