/*
 * Sends a firmware image to the sled in three phases. A prepare or start call reads the image and
 * sends the begin command, a write call streams the loaded image in chunks, and finishUpdate sends
 * the end command. The image is kept in a field between calls, so a write call only succeeds after
 * a prepare or start call has loaded it. Every step returns true only when the protocol call
 * returns 0.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;

/**
 * Updates the sled MCU firmware over SD commands: 0xF1 begin (image size, version, whether the
 * DYN profile is cleared), 0xF2 data in chunks, 0xF3 end. Each step waits for the sled's reply.
 */
class SledFirmwareUpdater {

    static final byte SD_FW_BEGIN = (byte) 0xF1;
    static final byte SD_FW_DATA = (byte) 0xF2;
    static final byte SD_FW_END = (byte) 0xF3;
    /**
     * Size of the image slice sent by each data command; the last slice is shorter when the size
     * is not a multiple of 128.
     */
    private static final int CHUNK = 128;

    private final SerProtocol protocol;
    private final String version;
    private final boolean clearDyn;
    private final boolean confirm;
    private byte[] image;

    SledFirmwareUpdater(SerProtocol protocol, String version, boolean clearDyn, boolean confirm) {
        this.protocol = protocol;
        this.version = version == null ? "" : version;
        this.clearDyn = clearDyn;
        this.confirm = confirm;
    }

    private boolean begin() {
        if (image == null || image.length == 0) {
            return false;
        }
        byte[] v = version.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] head = new byte[6];
        head[0] = SD_FW_BEGIN;
        System.arraycopy(ByteUtils.intToBytes(image.length), 0, head, 1, 4);
        // Flag bits: 1 clears the DYN profile and 2 asks for confirmation, so both together give
        // 3.
        head[5] = (byte) ((clearDyn ? 1 : 0) | (confirm ? 2 : 0));
        // The begin frame is the 6-byte head followed by the version as ASCII bytes.
        return protocol.sendSettingCommand(FirmwareImage.concat(head, v, 0, v.length)) == 0;
    }

    private boolean data() {
        if (image == null) {
            return false;
        }
        // A 300-byte image goes as slices of 128, 128 and 44 bytes at offsets 0, 128 and 256; the
        // first slice that fails ends the loop with false.
        for (int pos = 0; pos < image.length; pos += CHUNK) {
            int len = Math.min(CHUNK, image.length - pos);
            if (protocol.sendSdCommandShort(FirmwareImage.concat(new byte[] {SD_FW_DATA}, image, pos, len)) != 0) {
                return false;
            }
        }
        return true;
    }

    boolean prepareFile(String path) {
        image = FirmwareImage.read(null, path, 0, 0);
        return begin();
    }

    boolean prepareUri(Context context, Uri uri) {
        image = FirmwareImage.read(context, uri, 0, 0);
        return begin();
    }

    boolean writeFile(String path) {
        return data();
    }

    boolean writeUri(Context context, Uri uri) {
        return data();
    }

    boolean writeMcuStart(Context context, Object source, long offset, long size) {
        image = FirmwareImage.read(context, source, offset, size);
        return begin();
    }

    boolean writeMcuData(Context context, Object source, long offset, long size) {
        return data();
    }

    boolean finishUpdate() {
        return protocol.sendSdCommandLong(new byte[] {SD_FW_END}) == 0;
    }

    boolean endUpdate() {
        return finishUpdate();
    }
}
