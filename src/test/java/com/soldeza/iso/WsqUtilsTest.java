package com.soldeza.iso;

import static org.junit.Assert.assertFalse;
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

    @Test
    public void decompressRefusesNonWsqAndCompressGivesTheStandInsAnswer() throws Exception {
        File notWsq = folder.newFile("finger.wsq");
        Files.write(notWsq.toPath(), "not a WSQ image".getBytes());
        WsqUtils wsq = new WsqUtils();
        assertNull(wsq.decompressWSQ(notWsq.getPath()));

        File out = new File(folder.getRoot(), "out.wsq");
        assertFalse(wsq.compressWSQ(new byte[256 * 360], out.getPath()));
        assertFalse(out.exists());
    }
}
