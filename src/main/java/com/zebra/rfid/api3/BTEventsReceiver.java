/*
 * Turns Bluetooth bond-state broadcasts into calls on every handler registered through attach: a
 * change to bonded calls bluetoothDevicePaired, and a change to not bonded calls
 * bluetoothDeviceUnPaired.
 */
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class BTEventsReceiver extends BroadcastReceiver {

    /**
     * Static, so handlers are shared by all receiver instances; attach does not check for
     * duplicates, so a handler added twice is notified twice.
     */
    private static ArrayList<BluetoothDeviceEventHandler> bluetoothDeviceEventHandlers = new ArrayList<BluetoothDeviceEventHandler>();

    public static void attach(BluetoothDeviceEventHandler handler) {
        bluetoothDeviceEventHandlers.add(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_BOND_STATE_CHANGED is handled; any other action falls through the switch
        // with no effect.
        switch (action) {
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing extra yields -1, which matches neither branch, as do intermediate
                // states such as BOND_BONDING, so those broadcasts are ignored.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                if (state == BluetoothDevice.BOND_BONDED)
                    for (BluetoothDeviceEventHandler eventHandler : bluetoothDeviceEventHandlers)
                        eventHandler.bluetoothDevicePaired(device);
                else if (state == BluetoothDevice.BOND_NONE)
                    for (BluetoothDeviceEventHandler eventHandler : bluetoothDeviceEventHandlers)
                        eventHandler.bluetoothDeviceUnPaired(device);
            }
            break;
        }
    }

    public interface BluetoothDeviceEventHandler {
        /**
         * Called when a Bluetooth device becomes bonded
         *
         * @param device
         */
        void bluetoothDevicePaired(BluetoothDevice device);

        /**
         * Called when a Bluetooth device is no longer bonded
         *
         * @param device
         */
        void bluetoothDeviceUnPaired(BluetoothDevice device);
    }
}
