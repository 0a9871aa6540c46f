/*
 * Drives API3NgeService through the transport wrapper's device side: a frame written by the
 * service must reach deviceReceive unchanged, and bytes pushed with deviceSend must come back from
 * serialReadData. After closePort the service reports itself disconnected, writes fail and reads
 * return null.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class API3NgeServiceTest {

    @Test
    public void connectsWritesAndReadsFramesThenCloses() throws Exception {
        API3NgeService service = new API3NgeService();
        // A newly built service reports itself connected without any open call.
        assertTrue(service.isConnected());

        byte[] frame = {0x06, (byte) 0xEE, 0x04, 0x00, 0x46, 0x44, (byte) 0xFE, 0x7E};
        assertEquals(NGE_API_STATUS.NGE_API_STATUS_SUCCESS, service.serialWriteData(frame, frame.length, 500));
        // The device side gets back the exact bytes written, so the service adds no framing of its
        // own.
        assertArrayEquals(frame, API3TransportWrapper.deviceReceive(1000));
        byte[] answer = {(byte) 0xAA, (byte) 0xAB, 0x08, 0x10, 0x00, 0x02, 0x4F, 0x4B, 0x1E};
        API3TransportWrapper.deviceSend(answer);
        assertArrayEquals(answer, service.serialReadData(500));

        service.closePort();
        assertFalse(service.isConnected());
        // After closing, a write returns NGE_API_ERROR_UNSUPPORTED_PARAMID instead of success.
        assertEquals(NGE_API_STATUS.NGE_API_ERROR_UNSUPPORTED_PARAMID, service.serialWriteData(frame, frame.length, 500));
        assertNull(service.serialReadData(500));
    }
}
