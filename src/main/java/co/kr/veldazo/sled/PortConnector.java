/*
 * Registers one broadcast receiver for USB detach, USB attach and the sled close action, and
 * forwards each as an empty message to the current handler; other actions and a missing handler
 * are ignored. The registered flag keeps connect from registering twice, and disconnect
 * unregisters and clears it. update unregisters from the old context before storing the new
 * context and handler and registering again.
 */
package co.kr.veldazo.sled;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;

/**
 * Watches the sled's link: a USB detach posts message 9 and an attach message 10 to the
 * protocol's handler, and the sled's close event posts 37 (force close).
 */
class PortConnector {

    static final String ACTION_SLED_CLOSE = "com.bluebird.android.sled.action.SLED_CLOSE_EVENT";

    private Context context;
    private Handler handler;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // Read once into a local so that an update running at the same time cannot swap or
            // null the handler between the check and the send.
            Handler h = handler;
            if (action == null || h == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                h.sendEmptyMessage(9);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                h.sendEmptyMessage(10);
            } else if (ACTION_SLED_CLOSE.equals(action)) {
                h.sendEmptyMessage(37);
            }
        }
    };

    PortConnector(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    synchronized void connect() {
        // With no context nothing is registered and the flag stays false, so a later call can
        // still register.
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(ACTION_SLED_CLOSE);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        registered = true;
    }

    void open() {
        connect();
    }

    synchronized void update(Context context, Handler handler) {
        disconnect();
        this.context = context;
        this.handler = handler;
        connect();
    }

    synchronized void disconnect() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.log(0, true, "PortConnector", "receiver was not registered");
            }
            registered = false;
        }
    }
}
