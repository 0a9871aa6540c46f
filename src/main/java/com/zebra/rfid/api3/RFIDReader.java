package com.zebra.rfid.api3;

/**
 * A connected RFID reader: its pre-filters, and tag access through the device.
 */
public class RFIDReader {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("RFIDReader");

    public final ReaderActions Actions;

    public RFIDReader(ReaderDevice device) {
        Actions = new ReaderActions(device);
    }

    public static class ReaderActions {
        public final PreFilters PreFilters = new PreFilters();
        public final TagAccess TagAccess;

        ReaderActions(ReaderDevice device) {
            TagAccess = new TagAccess(device);
        }
    }
}
