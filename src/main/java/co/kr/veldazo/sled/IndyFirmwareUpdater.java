/*
 * Sends a firmware image to the RF module in three steps over the shared SerProtocol: a begin
 * frame with the image size, the image in 128-byte data frames, then an end frame. A step counts
 * as success only when its protocol call returns 0. The image read by a prepare or start method is
 * kept in the image field, and the write and finish methods work on that stored array, so a start
 * call has to come before its write call. The module type the protocol reports decides, frame by
 * frame, whether R2000 or E710 headers are used.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;

/**
 * Updates the RF module firmware. The begin, data and end packets go out through the protocol's
 * RF-firmware senders, which wait for the module's reply: on an R2000 module the packets are
 * 0x50 begin (size, compressed flag), 0x51 data, 0x52 end; on an E710 module they are the
 * requests 32, 33 and 34.
 */
class IndyFirmwareUpdater {

    static final byte FW_BEGIN = 0x50;
    static final byte FW_DATA = 0x51;
    static final byte FW_END = 0x52;
    static final byte E710_BEGIN = 32;
    static final byte E710_DATA = 33;
    static final byte E710_END = 34;
    /**
     * Data frame payload size; for example, a 300-byte image goes out as chunks at offsets 0, 128
     * and 256, of 128, 128 and 44 bytes.
     */
    private static final int CHUNK = 128;

    private final SerProtocol protocol;
    /**
     * Set by each read method and read by begin and data; it persists between calls, so a later
     * write call resends the last image read.
     */
    private byte[] image;

    IndyFirmwareUpdater(SerProtocol protocol) {
        this.protocol = protocol;
    }

    private boolean e710() {
        // Module type 2 selects the E710 headers; any other value uses the R2000 ones.
        return protocol.getModuleType() == 2;
    }

    private boolean begin(boolean compressed) {
        // A missing or empty image fails before anything is sent, and because callers chain begin
        // && data, no data frames follow.
        if (image == null || image.length == 0) {
            return false;
        }
        byte[] size = ByteUtils.intToBytes(image.length);
        // The R2000 header carries the compressed flag as 1 or 0 in its second byte; the E710
        // header is 0 followed by the request number, with no flag.
        byte[] head = e710() ? new byte[] {0, E710_BEGIN} : new byte[] {FW_BEGIN, (byte) (compressed ? 1 : 0)};
        return protocol.transmitFrame(FirmwareImage.concat(head, size, 0, size.length)) == 0;
    }

    private boolean data() {
        if (image == null) {
            return false;
        }
        byte[] head = e710() ? new byte[] {0, E710_DATA} : new byte[] {FW_DATA, 0};
        // Stops at the first frame that does not return 0 and leaves the rest unsent; an empty
        // image sends nothing and returns true.
        for (int pos = 0; pos < image.length; pos += CHUNK) {
            int len = Math.min(CHUNK, image.length - pos);
            if (protocol.receiveFrame(FirmwareImage.concat(head, image, pos, len)) != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean end() {
        return protocol.transceiveFrame(e710() ? new byte[] {0, E710_END} : new byte[] {FW_END, 0}) == 0;
    }

    // whole-file update: prepare checks the link, prepareFile/writeUri send the image
    boolean prepare() {
        return protocol.isSledAvailable();
    }

    boolean prepareFile(String path) {
        image = FirmwareImage.read(null, path, 0, 0);
        // Short-circuit: data frames go out only when the begin frame returned 0.
        return begin(false) && data();
    }

    boolean writeUri(Context context, Uri uri) {
        image = FirmwareImage.read(context, uri, 0, 0);
        return begin(false) && data();
    }

    boolean finish() {
        return end();
    }

    /**
     * The E710 path splits the steps: this reads the file and sends begin, writeE710 sends the
     * stored image, and finishE710 sends the end frame.
     */
    boolean prepareE710(String path) {
        image = FirmwareImage.read(null, path, 0, 0);
        return begin(false);
    }

    boolean writeE710(String path) {
        return data();
    }

    boolean finishE710() {
        return end();
    }

    // package update: a part of the package file
    boolean startUpdate() {
        return protocol.isSledAvailable();
    }

    boolean writeFirmware(Context context, Object source, long offset, long size) {
        image = FirmwareImage.read(context, source, offset, size);
        return begin(false) && data();
    }

    boolean endUpdate() {
        return end();
    }

    boolean startCompressedUpdate(Context context, Object source, long offset, long size) {
        image = FirmwareImage.read(context, source, offset, size);
        // Begins with the compressed flag set; the data follow through writeCompressedFirmware,
        // which sends the image stored here.
        return begin(true);
    }

    boolean writeCompressedFirmware(Context context, Object source, long offset, long size) {
        return data();
    }

    boolean endCompressedUpdate() {
        return end();
    }

    boolean startE710Update(Context context, Uri uri) {
        image = FirmwareImage.read(context, uri, 0, 0);
        return begin(false);
    }

    boolean writeE710Firmware(Context context, Uri uri) {
        return data();
    }

    boolean endE710Update() {
        return end();
    }
}
