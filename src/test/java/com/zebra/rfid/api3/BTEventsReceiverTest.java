/*
 * Registers BTEventsReceiver for bond-state broadcasts and attaches a handler that records each
 * paired and unpaired callback. Three broadcasts go out for one device: bonded, bonding and none.
 * After the main looper is idled, only the bonded and none states must have produced callbacks, in
 * that order, so the bonding state produces no callback.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTEventsReceiverTest {

    @Test
    public void bondedAndUnbondedBroadcastsReachAttachedHandlers() {
        List<String> seen = new ArrayList<>();
        // attach is called on the class rather than on an instance, so the handler is reached
        // through the receiver registered below.
        BTEventsReceiver.attach(new BTEventsReceiver.BluetoothDeviceEventHandler() {
            @Override
            public void bluetoothDevicePaired(BluetoothDevice device) {
                seen.add("paired " + device.getAddress());
            }

            @Override
            public void bluetoothDeviceUnPaired(BluetoothDevice device) {
                seen.add("unpaired " + device.getAddress());
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BTEventsReceiver(), new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // The address is only used to tag the recorded strings, so any well-formed address works.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        for (int state : new int[]{BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE}) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        }
        // Broadcasts are delivered on the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Bonded maps to paired and none to unpaired; bonding adds nothing.
        assertEquals(List.of("paired 00:11:22:33:44:55", "unpaired 00:11:22:33:44:55"), seen);
    }
}
