package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a firmware image, or the part of a package at offset/size, from a path or a Uri. */
final class FirmwareImage {

    private FirmwareImage() {
    }

    static byte[] read(Context context, Object source, long offset, long size) {
        try (InputStream in = source instanceof Uri
                ? context.getContentResolver().openInputStream((Uri) source)
                : new FileInputStream((String) source)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] all = out.toByteArray();
            if (offset <= 0 && size <= 0) {
                return all;
            }
            int from = (int) Math.min(Math.max(offset, 0), all.length);
            int to = size > 0 ? (int) Math.min(all.length, from + size) : all.length;
            return java.util.Arrays.copyOfRange(all, from, to);
        } catch (IOException | RuntimeException e) {
            Logger.log(0, true, "FirmwareImage", "cannot read " + source + ": " + e.getMessage());
            return null;
        }
    }

    static byte[] concat(byte[] head, byte[] data, int from, int len) {
        byte[] out = new byte[head.length + len];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(data, from, out, head.length, len);
        return out;
    }
}
