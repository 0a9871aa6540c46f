/*
 * Listens for the USB permission broadcast and forwards its granted flag to a
 * USBPermissionListener. register() installs a non-exported receiver for that action. The receiver
 * unregisters itself after the first matching broadcast, so register must be called again to catch
 * a later result. The registered flag keeps repeated register calls from registering the receiver
 * twice.
 */
package co.kr.veldazo.sled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;

public class USBEventReceiver {
    private static final String TAG = USBEventReceiver.class.getSimpleName();
    private Context context;
    private boolean registered;
    private USBPermissionListener listener;

    public USBEventReceiver(Context context, USBPermissionListener permissionListener) {
        this.context = context;
        this.listener = permissionListener;
        registered = false;
    }

    /**
     * Unregisters before swapping, because a receiver has to be unregistered through the context
     * it was registered with. It does not register again, so register() must follow if it is still
     * needed.
     */
    public void reinit(Context context, USBPermissionListener permissionListener) {
        unregister();
        this.context = context;
        this.listener = permissionListener;
    }

    protected void register() {
        Logger.log(3, false, TAG, "@registerUSBReceiver");
        // Unregistering first keeps one registration per instance when register is called twice.
        if (registered) {
            unregister();
        }

        if (context != null) {
            IntentFilter filter = new IntentFilter("kr.co.bluebird.android.sled.USB_PERMISSION");
            Logger.log(3, true, TAG, "@checkUSBPermission::register receiver 0");
            // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching the receiver; the
            // constant exists from API level 33.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    protected void unregister() {
        Logger.log(3, false, TAG, "@unregisterUSBReceiver");
        if (!registered) {
            return;
        }

        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.log(0, true, TAG, "@unregisterUSBReceiver is not registered");
            }
        }
        registered = false;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kr.co.bluebird.android.sled.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    // A missing permission extra counts as denied.
                    boolean grantPermission = intent.getBooleanExtra("permission", false);

                    if (listener != null) {
                        Logger.log(0, true, TAG, "@Callback::onPermissionResult");
                        listener.onUSBPermissionResult(grantPermission);
                    } else {
                        Logger.log(0, true, TAG, "@Callback listener is NULL");
                    }

                    try {
                        // The receiver unregisters itself after delivering one result. Any failure
                        // here is ignored, and registered is left unchanged.
                        USBEventReceiver.this.context.unregisterReceiver(USBEventReceiver.this.receiver);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };
}
