package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sled firmware, RF module firmware and DYN profile updates from a file and from a Uri: the sled
 * takes the image and reports the version it brings; begin and result events reach the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderUpdateTest extends ReaderTestBase {

    /** An update image: its header (the version it installs), then some bulk. */
    static File image(byte[] header) throws Exception {
        File f = File.createTempFile("fwimage", ".bin");
        f.deleteOnExit();
        // The bulk follows the header and each of its bytes is 0x80 | i cut to a byte: with a
        // 4-byte header the image is 304 bytes, byte 4 is 0x84 and byte 300 is 0x1AC cut to 0xAC.
        byte[] img = new byte[header.length + 300];
        System.arraycopy(header, 0, img, 0, header.length);
        for (int i = header.length; i < img.length; i++) {
            img[i] = (byte) (0x80 | i);
        }
        Files.write(f.toPath(), img);
        return f;
    }

    static File text(String s) throws Exception {
        File f = File.createTempFile("dynprofile", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), s.getBytes("US-ASCII"));
        return f;
    }

    /** Lets the looper's clock run (results are posted with a delay) until (what, arg1) arrives. */
    Message settle(int what, int arg1) throws InterruptedException {
        // Unlike awaitEvent, each pass moves the main looper's clock on by 100 ms, so results
        // posted with a delay come due; after 30 s of wall time null comes back.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            for (Message m : events) {
                if (m.what == what && m.arg1 == arg1) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Waits for the begin and the result event of an update, takes them and returns the result. */
    int result(int what, int begin, int done) throws InterruptedException {
        Message b = settle(what, begin);
        Message m = settle(what, done);
        assertNotNull("begin event", b);
        assertNotNull("result event", m);
        // Removing the pair keeps the next result call for the same codes from returning at once
        // on these stale messages; arg2 of the result event is the update outcome.
        events.remove(b);
        events.remove(m);
        return m.arg2;
    }

    private void sledFirmware(int module) throws Exception {
        Reader r = opened(module);
        File v2 = image("SLEDFW_20250101\0".getBytes("US-ASCII"));
        // The call returns 0 before the update ends; the begin event 48 and the result event 50,
        // both with what 1, follow on the handler.
        assertEquals(0, (int) call(() -> r.SD_UpdateSLEDFirmware(v2.getPath())));
        assertEquals(0, result(1, 48, 50));
        // The version read back is the header text up to its NUL byte.
        assertEquals("SLEDFW_20250101", call(r::SD_GetVersion));
        File v3 = image("SLEDFW_20250707\0".getBytes("US-ASCII"));
        assertEquals(0, (int) call(() -> r.SD_UpdateSLEDFirmware(Uri.fromFile(v3))));
        assertEquals(0, result(1, 48, 50));
        assertEquals("SLEDFW_20250707", call(r::SD_GetVersion));
        // A path to a file that does not exist gives -13.
        assertEquals(-13, (int) call(() -> r.SD_UpdateSLEDFirmware(v3.getPath() + ".missing")));
        // A null path gives -3; the cast picks the String overload over the Uri one.
        assertEquals(-3, (int) call(() -> r.SD_UpdateSLEDFirmware((String) null)));
    }

    @Test
    public void r2000_sledFirmwareFromFileAndUri() throws Exception {
        sledFirmware(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_sledFirmwareFromFileAndUri() throws Exception {
        sledFirmware(SledManager.MODULE_E710);
    }

    @Test
    public void r2000_rfFirmwareFromFileAndUri() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        assertEquals("102034", call(r::RF_GetRFIDVersion));
        File v = image(new byte[] {1, 2, 3, 7});
        assertEquals(0, (int) call(() -> r.RF_UpdateRFIDFirmware(v.getPath())));
        // RF module updates report with what 0, begin 23 and result 25.
        assertEquals(0, result(0, 23, 25));
        assertEquals("102037", call(r::RF_GetRFIDVersion));
        File w = image(new byte[] {1, 2, 4, 0});
        assertEquals(0, (int) call(() -> r.RF_UpdateRFIDFirmware(Uri.fromFile(w))));
        assertEquals(0, result(0, 23, 25));
        assertEquals("102040", call(r::RF_GetRFIDVersion));
    }

    @Test
    public void e710_rfFirmwareFromFileAndUri() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // E710 images carry a text header, so "E710-2.2.0" reads back as "710220" and "E710-2.3.1"
        // as "710231".
        File v = image("E710-2.2.0\0".getBytes("US-ASCII"));
        assertEquals(0, (int) call(() -> r.RF_UpdateRFIDFirmware(v.getPath())));
        assertEquals(0, result(0, 23, 25));
        assertEquals("710220", call(r::RF_GetRFIDVersion));
        File w = image("E710-2.3.1\0".getBytes("US-ASCII"));
        assertEquals(0, (int) call(() -> r.RF_UpdateRFIDFirmware(Uri.fromFile(w))));
        assertEquals(0, result(0, 23, 25));
        assertEquals("710231", call(r::RF_GetRFIDVersion));
    }

    @Test
    public void r2000_dynUpdates() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // DYN RF mode, start Q, mode sequence, min/max Q: registers 0xC19..0xC1C
        File profile = text("# dyn profile\n0x0C19 0x00000001\n0x0C1A 0x00000006 # start Q\n0x0C1B 0x00000003\n");
        assertEquals(0, (int) call(() -> r.RF_UpdateDYNProfile(profile.getPath())));
        assertEquals(0, result(0, 53, 55));
        assertEquals(1, (int) call(r::RF_GetDYNRFMode));
        assertEquals(6, (int) call(r::RF_GetDYNStartQ));
        assertEquals(3, (int) call(r::RF_GetDYNModeSquence));
        assertEquals(0, (int) call(r::RF_UpdateDYNProfile)); // the default profile
        assertEquals(0, result(0, 53, 55));
        assertEquals(0, (int) call(r::RF_GetDYNRFMode));
        assertEquals(4, (int) call(r::RF_GetDYNStartQ));
        // sled firmware with the default DYN profile, from a file and from a Uri
        call(() -> r.RF_SetDYNStartQ(9));
        File v = image("SLEDFW_20250202\0".getBytes("US-ASCII"));
        // Start Q was just set to 9, so reading 4 afterwards shows this call applied the default
        // DYN profile; its DYN events are awaited before the sled firmware events.
        assertEquals(0, (int) call(() -> r.SD_UpdateSLEDFirmwareAndDYN(v.getPath())));
        assertEquals(0, result(0, 53, 55));
        assertEquals(0, result(1, 48, 50));
        assertEquals("SLEDFW_20250202", call(r::SD_GetVersion));
        assertEquals(4, (int) call(r::RF_GetDYNStartQ));
        File w = image("SLEDFW_20250303\0".getBytes("US-ASCII"));
        assertEquals(0, (int) call(() -> r.SD_UpdateSLEDFirmwareAndDYN(Uri.fromFile(w))));
        // Only the sled firmware events are awaited for the Uri form.
        assertEquals(0, result(1, 48, 50));
        assertEquals("SLEDFW_20250303", call(r::SD_GetVersion));
        assertEquals(-13, (int) call(() -> r.RF_UpdateDYNProfile(w.getPath() + ".missing")));
    }

    @Test
    public void e710_hasNoDynUpdate() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        File v = image("SLEDFW_20250202\0".getBytes("US-ASCII"));
        assertEquals(-36, (int) call(() -> r.SD_UpdateSLEDFirmwareAndDYN(v.getPath())));
        assertEquals(-36, (int) call(() -> r.SD_UpdateSLEDFirmwareAndDYN(Uri.fromFile(v))));
        assertEquals(-36, (int) call(r::RF_UpdateDYNProfile));
        assertEquals("SLEDFW_20240315", call(r::SD_GetVersion));
    }
}
