// Stand-in for the PDA's barcode-reader system service (com.android.server.bcr), present only on
// the device: the binder interface of its scan-settings part.
package com.android.server.bcr;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanSettingsService extends IInterface {
    void addTriggerFunction(String packageName, String key, String function) throws RemoteException;

    void removeTriggerFunction(String packageName, String key, String function) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IScanSettingsService {
        private static final String DESCRIPTOR = "com.android.server.bcr.IScanSettingsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service object, or null: no remote proxy off the device. */
        public static IScanSettingsService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanSettingsService ? (IScanSettingsService) local : null;
        }
    }
}
