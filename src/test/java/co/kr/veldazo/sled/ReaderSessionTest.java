/*
 * Walks one reader through its session states on each module. Open and attach status read 1, a
 * second connect is refused, wake up works, and after close every state query gives -7. Other
 * tests check that a detached sled gives attach status 0 and getReader gives null, and check the
 * device information strings for each module. The last test shows the error codes in the order
 * they apply: -7 before open, -3 for bad arguments, -4 while an inventory runs and -5 after a
 * disconnect.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluebird.sled.SledManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open, connect, wake up, close; connect and attach state; device info; the argument checks. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSessionTest extends ReaderTestBase {

    private void openConnectWakeupClose(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(1, Reader.SD_GetOpenStatus(context));
        assertEquals(1, Reader.SD_GetAttachStatus(context));
        assertEquals(1, (int) call(r::SD_GetConnectState));
        assertEquals(-10, (int) call(r::SD_Connect)); // already connected
        assertEquals(0, (int) call(r::SD_Wakeup));
        assertTrue(call(r::SD_Close));
        assertEquals(0, Reader.SD_GetOpenStatus(context));
        // A closed reader returns -7, the same code a reader that was never opened returns.
        assertEquals(-7, (int) call(r::SD_GetConnectState));
        reader = null;
    }

    @Test
    public void r2000_openConnectWakeupClose() throws Exception {
        openConnectWakeupClose(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_openConnectWakeupClose() throws Exception {
        openConnectWakeupClose(SledManager.MODULE_E710);
    }

    @Test
    public void detachedSledDoesNotOpen() throws Exception {
        Reader r = reader(SledManager.MODULE_R2000);
        // The sled is marked detached after the reader is built but before any open. Both the
        // static and the instance attach query then read 0.
        sled.setAttached(false);
        assertEquals(0, Reader.SD_GetAttachStatus(context));
        assertEquals(0, r.SD_GetSwitchSledAttachStatus(1));
        // While the sled is detached, getReader returns null, so no reader is handed out.
        assertNull(Reader.getReader(null, null));
    }

    private void deviceInfo(int module, String rfidVersion, int sledType) throws Exception {
        Reader r = opened(module);
        assertEquals("SLEDFW_20240315", call(r::SD_GetVersion));
        assertEquals("BOOT1.1", call(r::SD_GetBootLoaderVersion));
        // The serial number ends with the module constant's value, which gives each module its own
        // expected serial.
        assertEquals("S2024000" + module, call(r::SD_GetSerialNumber));
        assertEquals(rfidVersion, call(r::RF_GetRFIDVersion));
        assertEquals(sledType, (int) call(r::SD_GetType));
        assertEquals("HOST-0001", call(r::SD_GetHostSerialNumber));
        // The Bluetooth name and version come back as the text "Not Supported API", while setting
        // the name returns -36, the not-supported code.
        assertEquals("Not Supported API", call(r::SD_GetBTName));
        assertEquals("Not Supported API", call(r::SD_GetBTVersion));
        assertEquals(-36, (int) call(() -> r.SD_SetBTName("sled")));
        assertEquals("5.90.00.09", call(r::RF_GetLibVersion));
    }

    @Test
    public void r2000_deviceInfo() throws Exception {
        deviceInfo(SledManager.MODULE_R2000, "102034", 2);
    }

    @Test
    public void e710_deviceInfo() throws Exception {
        deviceInfo(SledManager.MODULE_E710, "710210", 3);
    }

    @Test
    public void argumentChecksGiveTheirCodes() throws Exception {
        Reader r = reader(SledManager.MODULE_E710);
        // reader() builds the reader without opening it, so every command returns -7 until SD_Open
        // is called.
        assertEquals(-7, (int) call(r::RF_GetSession)); // not opened
        r.SD_Open();
        // The argument checks run before any tag access. A 4-character password, a 3-character
        // kill password, memory type 4 and session 4 are each refused with -3.
        assertEquals(-3, (int) call(() -> r.RF_READ(1, 2, 6, "1234", false))); // password not 8 characters
        assertEquals(-3, (int) call(() -> r.RF_KILL("00000000", "123", false)));
        assertEquals(-3, (int) call(() -> r.RF_READ(4, 2, 6, "00000000", false))); // memory type out of range
        assertEquals(-3, (int) call(() -> r.RF_SetSession(4)));
        assertEquals(0, (int) call(() -> r.RF_PerformInventory(false, false, false)));
        // The inventory started above is still running, so the read is refused with -4 rather than
        // queued; stopping the inventory frees the reader.
        assertEquals(-4, (int) call(() -> r.RF_READ(1, 2, 6, "00000000", false))); // another command is processing
        assertEquals(0, (int) call(r::RF_StopInventory));
        assertEquals(0, (int) call(r::SD_Disconnect));
        assertEquals(-5, (int) call(r::RF_GetSession)); // sled no longer connected
    }
}
