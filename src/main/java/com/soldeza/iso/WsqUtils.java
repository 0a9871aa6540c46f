/*
 * Converts fingerprint images between a raw 256 by 360 byte layout and WSQ files through the
 * SoldezaISO native routines. The public methods handle files and buffers. The private overloads
 * call the native code and turn its success value of 1 into 0, and the file helpers read or write
 * whole byte arrays.
 */
package com.soldeza.iso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class WsqUtils {

    /**
     * Loads the file, then lets the native decoder work in place in a new 256*360 buffer. The WSQ
     * data must fit in that buffer, and the width, height and resolution the decoder reports are
     * discarded.
     */
    public byte[] decompressWSQ(String wsqPath) {
        byte[] wsq = loadFile(wsqPath);
        if (wsq == null) return null;
        byte[] bitmap = new byte[256 * 360];
        int[] w = new int[1];
        int[] h = new int[1];
        int[] ppi = new int[1];
        if (decompressWSQ(wsq, wsq.length, bitmap, w, h, ppi) == 0) {
            return bitmap;
        }
        return null;
    }

    public boolean compressWSQ(byte[] raw, String wsqPath) {
        if (raw == null || raw.length == 0) {
            return false;
        }
        byte[] wsq = new byte[256 * 360];
        int[] wsqLen = new int[1];
        // Encodes at 500 ppi with a ratio argument of 10, then writes only the wsqLen[0] bytes the
        // encoder reported.
        if (compressWSQ(raw, 256, 360, 500, 10, wsq, wsqLen) == 0) {
            return saveFile(wsqPath, wsq, wsqLen[0]);
        }
        return false;
    }

    private int decompressWSQ(byte[] wsq, int wsqLen, byte[] bitmap, int[] w, int[] h, int[] ppi) {
        System.arraycopy(wsq, 0, bitmap, 0, wsqLen);
        if (SoldezaISO.zzFP_Decompress(bitmap, wsqLen, w, h, ppi) == 1) {
            return 0;
        } else {
            return -1;
        }
    }

    private int compressWSQ(byte[] raw, int width, int height, int ppi, int ratio, byte[] wsq, int[] wsqLen) {
        // Pads with zeros or truncates raw to exactly width*height bytes. This also gives the native
        // call its own buffer to compress in place.
        byte[] packWSQ = Arrays.copyOf(raw, width * height);
        int ret = SoldezaISO.zzFP_Compress2(packWSQ, width, height, wsqLen, ppi, ratio);
        // Copies wsqLen[0] bytes whether or not the call succeeded.
        System.arraycopy(packWSQ, 0, wsq, 0, wsqLen[0]);
        if (ret == 1) {
            return 0;
        } else {
            return -1;
        }
    }

    private boolean saveFile(String wsqPath, byte[] wsq, int wsqLen) {
        try {
            File file = new File(wsqPath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(wsq, 0, wsqLen);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes the array from available() and reads once; a short read or any exception gives null.
     */
    private byte[] loadFile(String wsqPath) {
        File file = new File(wsqPath);
        int len = 0;
        int ret = 0;
        byte[] wsq = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            try {
                len = fin.available();
                wsq = new byte[len];
                ret = fin.read(wsq);
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (ret != len) return null;
        return wsq;
    }

}
