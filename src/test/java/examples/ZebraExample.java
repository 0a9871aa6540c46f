/*
 * Runs seven demonstrations in turn inside one Robolectric test and prints their results instead
 * of asserting them. The demonstrations cover Impinj pre-filters and tag protection, host-event
 * queuing, a serial exchange through the NGE service, Bluetooth bond broadcasts, logger tags, WSQ
 * decoding and a Xamarin peer. Non-public pieces are reached through reflection. The sections
 * share no objects, but two of them touch process-wide state: the logger section clears the
 * captured log first, and the host-event section replaces the IReaders delegate.
 */
package examples;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.soldeza.iso.WsqUtils;
import com.zebra.rfid.api3.API3NgeService;
import com.zebra.rfid.api3.API3TransportWrapper;
import com.zebra.rfid.api3.ENUM_TAGQUIET_MASK;
import com.zebra.rfid.api3.IRFIDLogger;
import com.zebra.rfid.api3.IReaders;
import com.zebra.rfid.api3.ImpinjExtensions;
import com.zebra.rfid.api3.InventoryOperations;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.NGEApi;
import com.zebra.rfid.api3.PreFilters;
import com.zebra.rfid.api3.QueuingHostEvents;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.STATE_AWARE_ACTION;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagData;

import mono.com.rscja.deviceapi.interfaces.IConnectionStatusChangedListenerImplementor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.logging.Level;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the reader pieces, WsqUtils and the Xamarin peer as a host app would, and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraExample {

    @Test
    public void run() throws Exception {
        impinjExtensions();
        hostEvents();
        ngeService();
        bluetoothBonds();
        logger();
        wsq();
        xamarinPeer();
    }

    /**
     * Reads length() again on each pass and prints, for each filter, its bank, bit offset, bit
     * count, hex pattern, target and action.
     */
    private static void printFilters(RFIDReader reader) throws Exception {
        System.out.println("  pre-filters: " + reader.Actions.PreFilters.length());
        for (int i = 0; i < reader.Actions.PreFilters.length(); i++) {
            PreFilters.PreFilter f = reader.Actions.PreFilters.getPreFilter(i);
            System.out.println("    " + f.getMemoryBank() + " offset " + f.getBitOffset() + " bits " + f.getTagPatternBitCount()
                    + " pattern " + API3NgeService.byteArrayToHexString(f.getTagPattern())
                    + " " + f.StateAwareAction.getTarget() + " " + f.StateAwareAction.getStateAwareAction());
        }
    }

    /**
     * Adds focus, quiet and visibility filters, then removes visibility and focus, so the second
     * printout shows only the quiet filter. After that it protects and unprotects reserved word 4.
     */
    private void impinjExtensions() throws Exception {
        System.out.println("== Impinj extensions");
        ReaderDevice device = new ReaderDevice();
        // Tag E2801160 is stored with value 0x12345678, matching the PIN 12345678 used below.
        device.addTag("E2801160", 0x12345678L);
        RFIDReader reader = new RFIDReader(device);
        ImpinjExtensions impinj = new ImpinjExtensions(reader);
        impinj.setTagFocus(true, (short) 1);
        impinj.setTagQuiet(new ENUM_TAGQUIET_MASK[]{ENUM_TAGQUIET_MASK.S3_B, ENUM_TAGQUIET_MASK.S0_A},
                TARGET.TARGET_INVENTORIED_STATE_S0, STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B, (short) 1);
        impinj.enableTagVisibility("0A1B2C3D", (short) 1);
        printFilters(reader);
        impinj.disableTagVisibility("0A1B2C3D", (short) 1);
        impinj.setTagFocus(false, (short) 1);
        System.out.println("  after disableTagVisibility and setTagFocus(false):");
        printFilters(reader);

        TagData tagData = new TagData();
        impinj.enableTagProtection("E2801160", "12345678", tagData);
        System.out.println("  enableTagProtection: wrote " + tagData.getMemoryBankData() + ", reserved word 4 = "
                + device.readWords("E2801160", MEMORY_BANK.MEMORY_BANK_RESERVED, 4, 1)[0]);
        // A four-digit PIN is rejected with IllegalArgumentException; the message is printed and
        // the run continues.
        try {
            impinj.disableTagProtection("E2801160", "1234", null, (short) 1);
        } catch (IllegalArgumentException e) {
            System.out.println("  disableTagProtection with PIN \"1234\": " + e.getMessage());
        }
        // The matching PIN brings reserved word 4 back to 0.
        impinj.disableTagProtection("E2801160", "12345678", null, (short) 1);
        System.out.println("  disableTagProtection: reserved word 4 = "
                + device.readWords("E2801160", MEMORY_BANK.MEMORY_BANK_RESERVED, 4, 1)[0]);
    }

    private void hostEvents() throws Exception {
        System.out.println("== Host events");
        // The relay's singleton getter is package-private, and the SDK class that installs the
        // delegate is not in the tree: reach it as that class would.
        Method getInstance = IReaders.class.getDeclaredMethod("getInstance");
        // setAccessible is needed because the getter isn't public; invoke(null) works because it
        // is static.
        getInstance.setAccessible(true);
        ((IReaders) getInstance.invoke(null)).setreaderinterface(new IReaders() {
            @Override
            public void NGEDeviceAttached(String address) {
                System.out.println("  IReaders.NGEDeviceAttached(" + address + ")");
            }

            @Override
            public void NGEDeviceDeAttached(String address) {
                System.out.println("  IReaders.NGEDeviceDeAttached(" + address + ")");
            }
        });
        NGEApi api = new NGEApi();
        // Trigger events carry a handheld event that is printed. For other types it is null, and
        // only the type is printed.
        api.events.addEventsListener(e -> System.out.println("  status event " + e.getStatusEventType()
                + (e.handheldTriggerEventData.getHandheldEvent() == null ? "" : " " + e.handheldTriggerEventData.getHandheldEvent())));
        QueuingHostEvents queuing = new QueuingHostEvents(new API3NgeService(), api, new InventoryOperations());
        Thread thread = new Thread(queuing);
        thread.start();
        // Sends types 9, 10, 13, 3 and then 0. Nothing waits on the output, so the 200 ms pause
        // gives the queue thread time to pass each event on before the next one arrives.
        for (int type : new int[]{9, 10, 13, 3, 0}) {
            API3TransportWrapper.deviceEvent(type, "");
            Thread.sleep(200);
        }
        // Clearing the flag stops the loop. join waits at most two seconds, and the printout shows
        // whether the thread actually ended.
        queuing.setQueuing(false);
        thread.join(2000);
        System.out.println("  stopped when told: " + !thread.isAlive());
    }

    private void ngeService() throws Exception {
        System.out.println("== NGE service");
        API3NgeService service = new API3NgeService();
        System.out.println("  connected: " + service.isConnected());
        byte[] frame = {0x06, (byte) 0xEE, 0x04, 0x00, 0x46, 0x44, (byte) 0xFE, 0x7E};
        // The frame is written as it stands, and the write result is printed next to its hex form.
        System.out.println("  write " + API3NgeService.byteArrayToHexString(frame) + ": " + service.serialWriteData(frame, frame.length, 500));
        // Reads, from the peripheral side of the transport, what the service just wrote, so both
        // ends of the exchange are printed.
        System.out.println("  peripheral got " + API3NgeService.byteArrayToHexString(API3TransportWrapper.deviceReceive(1000)));
        // Bytes pushed from the peripheral side, which the service's serialReadData call below
        // picks up.
        API3TransportWrapper.deviceSend(new byte[]{(byte) 0xAA, (byte) 0xAB, 0x08, 0x10, 0x00, 0x02, 0x4F, 0x4B, 0x1E});
        System.out.println("  read " + API3NgeService.byteArrayToHexString(service.serialReadData(500)));
        // isConnected is printed again after closePort, so the two printouts show the state before
        // and after closing.
        service.closePort();
        System.out.println("  after closePort connected: " + service.isConnected());
    }

    private void bluetoothBonds() throws Exception {
        System.out.println("== Bluetooth bond receiver");
        // BTEventsReceiver is package-private and its registrar is not in the tree: register it
        // and attach a handler through reflection, as code in its package would directly.
        Class<?> handlerType = Class.forName("com.zebra.rfid.api3.BTEventsReceiver$BluetoothDeviceEventHandler");
        // Dynamic proxy for the handler interface. Every callback, whatever its name, prints the
        // method name and the address of the BluetoothDevice in its first argument, then returns
        // null.
        Object handler = Proxy.newProxyInstance(handlerType.getClassLoader(), new Class<?>[]{handlerType}, (proxy, method, args) -> {
            System.out.println("  " + method.getName() + " " + ((BluetoothDevice) args[0]).getAddress());
            return null;
        });
        Class<?> receiverType = Class.forName("com.zebra.rfid.api3.BTEventsReceiver");
        // getMethod returns only public methods, so attach is public even though its class is not;
        // setAccessible still lets the call through from this package.
        Method attach = receiverType.getMethod("attach", handlerType);
        attach.setAccessible(true);
        attach.invoke(null, handler);
        Constructor<?> constructor = receiverType.getDeclaredConstructor();
        constructor.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();
        // The receiver comes from its non-public constructor and is registered only for bond-state
        // changes.
        context.registerReceiver((BroadcastReceiver) constructor.newInstance(), new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Broadcasts BONDED and then NONE for the same device. Robolectric delivers broadcasts
        // through the main looper, so the idle() after the loop is what runs the receiver.
        for (int state : new int[]{BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE}) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logger() {
        System.out.println("== Logger");
        // Clears the captured log so that only this section's entries are listed; the filter below
        // keeps tags that start with IRFID.
        ShadowLog.clear();
        IRFIDLogger logger = IRFIDLogger.getLogger("ZebraExample");
        logger.log(Level.INFO, "info with debug logs off");
        logger.log(Level.WARNING, "a warning");
        logger.EnableDebugLogs(true);
        // Only this INFO and the warning reach the IRFID tags; the INFO logged while debug logs
        // were off does not.
        logger.log(Level.INFO, "info with debug logs on");
        logger.EnableDebugLogs(false);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("IRFID")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
    }

    private void wsq() throws Exception {
        System.out.println("== WSQ");
        File notWsq = File.createTempFile("finger", ".wsq");
        Files.write(notWsq.toPath(), "not a WSQ image".getBytes());
        WsqUtils wsq = new WsqUtils();
        System.out.println("  decompressWSQ(file that isn't WSQ): " + wsq.decompressWSQ(notWsq.getPath()));
        // Loads a WSQ file from the test class path. Turning the URI into a File works only while
        // the resource is a plain file, not an entry inside a jar.
        File grey = new File(ZebraExample.class.getResource("/com/soldeza/iso/grey.wsq").toURI());
        byte[] pixels = wsq.decompressWSQ(grey.getPath());
        // Prints the first two pixels, the last pixel of the 96x64 image at index 6143 = 96*64-1,
        // and index 6144 just past it. Each byte is masked with 0xff so it prints as 0 to 255.
        System.out.println("  decompressWSQ(" + grey.getName() + ", " + grey.length() + " bytes, a 96x64 grey image): "
                + pixels.length + " bytes back; pixels 0, 1, 6143: " + (pixels[0] & 0xff) + ", " + (pixels[1] & 0xff)
                + ", " + (pixels[96 * 64 - 1] & 0xff) + "; byte 6144, past the image: " + (pixels[96 * 64] & 0xff));
        // The output file sits next to the temporary input and is named out- followed by the
        // input's name.
        File out = new File(notWsq.getParent(), "out-" + notWsq.getName());
        // Passes 256*360 = 92160 zero bytes as the image.
        System.out.println("  compressWSQ(256x360 pixels): " + wsq.compressWSQ(new byte[256 * 360], out.getPath())
                + " (the stand-in codec has no WSQ encoder)");
        notWsq.delete();
    }

    private void xamarinPeer() {
        System.out.println("== Xamarin peer");
        // Built with the no-argument constructor. The printout then shows which class is
        // registered under the managed type name, and whether this peer counts as activated.
        IConnectionStatusChangedListenerImplementor peer = new IConnectionStatusChangedListenerImplementor();
        System.out.println("  registered with the runtime: " + mono.android.Runtime.getRegistered(
                "Com.Rscja.Deviceapi.Interfaces.IConnectionStatusChangedListenerImplementor, DeviceAPI_Android").getName()
                + ", activated: " + mono.android.TypeManager.isActivated(peer));
        // onStatusChanged ends in the native n_onStatusChanged call. With no native library
        // loaded, it throws UnsatisfiedLinkError, which is caught and printed.
        try {
            peer.onStatusChanged(ConnectionStatus.CONNECTED);
        } catch (UnsatisfiedLinkError e) {
            System.out.println("  onStatusChanged(CONNECTED) reached the native hand-over (managed side only under Xamarin): " + e.getMessage());
        }
    }
}
