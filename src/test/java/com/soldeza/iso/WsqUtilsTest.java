/*
 * Checks WsqUtils.decompressWSQ on a bundled image with known pixels and on a file that only has a
 * .wsq name; the first yields pixel bytes, the second null.
 */
package com.soldeza.iso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WsqUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** grey.wsq: a 96x64 WSQ image whose wavelet coefficients are all zero, so every pixel is its mean shift, 150. */
    @Test
    public void decompressGivesThePixelsOfAWsqImage() throws Exception {
        byte[] pixels = new WsqUtils().decompressWSQ(new File(getClass().getResource("grey.wsq").toURI()).getPath());
        for (int i = 0; i < 96 * 64; i++) {
            // Bytes are signed in Java, so & 0xff turns each into its 0 to 255 pixel value.
            assertEquals("pixel " + i, 150, pixels[i] & 0xff);
        }
        // The byte after the last of the 96 × 64 = 6144 pixels exists and is not 150, so the array
        // is longer than the image and the extra is not pixel data.
        assertNotEquals(150, pixels[96 * 64] & 0xff);
    }

    @Test
    public void decompressRefusesAFileThatIsNotWsq() throws Exception {
        File notWsq = folder.newFile("finger.wsq");
        Files.write(notWsq.toPath(), "not a WSQ image".getBytes());
        // Content that is not WSQ gives null rather than an exception.
        assertNull(new WsqUtils().decompressWSQ(notWsq.getPath()));
    }
}
