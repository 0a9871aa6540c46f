// Stand-in for the PDA's barcode-reader system service (com.android.server.bcr), present only on
// the device. Its scan-settings binder is asked for by reflection (getScanSettingsService).
package com.android.server.bcr;

import android.os.IBinder;
import android.os.IInterface;

public interface IBCRService extends IInterface {

    abstract class Stub extends android.os.Binder implements IBCRService {
        private static final String DESCRIPTOR = "com.android.server.bcr.IBCRService";

        /** The local service object, or null: no remote proxy off the device. */
        public static IBCRService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBCRService ? (IBCRService) local : null;
        }
    }
}
