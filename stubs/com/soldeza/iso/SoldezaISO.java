/*
 * Stand-in for the native fingerprint codec library (outside code, not served by any registry).
 * Decompress hands on to the served jnbis WSQ decoder. No served package encodes WSQ, so
 * compress is a plain stand-in: it always reports failure (0) with no output, and invents none.
 */
package com.soldeza.iso;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

import java.util.Arrays;

public class SoldezaISO {

    /**
     * Decodes the WSQ bytes in inOut[0..len) and writes the 8-bit pixels over them; sets width,
     * height and ppi. Returns 1 when done, 0 when the data is not WSQ or the image does not fit.
     */
    public static int zzFP_Decompress(byte[] inOut, int len, int[] w, int[] h, int[] ppi) {
        Bitmap bitmap;
        try {
            bitmap = Jnbis.wsq().decode(Arrays.copyOf(inOut, len)).asBitmap();
        } catch (RuntimeException e) {
            return 0;
        }
        byte[] pixels = bitmap.getPixels();
        if (pixels.length > inOut.length) {
            return 0;
        }
        System.arraycopy(pixels, 0, inOut, 0, pixels.length);
        w[0] = bitmap.getWidth();
        h[0] = bitmap.getHeight();
        ppi[0] = bitmap.getPpi();
        return 1;
    }

    /**
     * No WSQ encoder is available: reports failure with an output length of 0.
     */
    public static int zzFP_Compress2(byte[] inOut, int w, int h, int[] outLen, int ppi, int ratio) {
        outLen[0] = 0;
        return 0;
    }
}
