package com.zebra.rfid.api3;

/**
 * Tag memory access through the reader device.
 */
public class TagAccess {
    private final ReaderDevice device;

    public TagAccess() {
        this(null);
    }

    TagAccess(ReaderDevice device) {
        this.device = device;
    }

    public class WriteAccessParams {
        private long accessPassword;
        private MEMORY_BANK memoryBank;
        private int offset;
        private String writeData;
        private int writeDataLength;

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        /**
         * The first word of the bank to write.
         */
        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * The words as hex, four digits a word.
         */
        public void setWriteData(String writeData) {
            this.writeData = writeData;
        }

        /**
         * The number of words to write.
         */
        public void setWriteDataLength(int writeDataLength) {
            this.writeDataLength = writeDataLength;
        }
    }

    /**
     * Writes the words into the tag's memory bank with the access password and waits for the tag's
     * answer; tagData, when given, is filled with what was written. The tag answers on every
     * antenna, so antennas may be null.
     */
    public void blockWriteWait(String tagID, WriteAccessParams params, short[] antennas, TagData tagData) throws InvalidUsageException, OperationFailureException {
        if (tagID == null || params.writeData == null || params.writeData.length() < 4 * params.writeDataLength) {
            throw new InvalidUsageException("Tag ID and " + params.writeDataLength + " words of write data are needed");
        }
        if (device == null) {
            throw new OperationFailureException("Not connected to a reader");
        }
        int[] words = new int[params.writeDataLength];
        for (int i = 0; i < words.length; i++) {
            words[i] = Integer.parseInt(params.writeData.substring(4 * i, 4 * i + 4), 16);
        }
        String error = device.blockWrite(tagID, params.memoryBank, params.offset, words, params.accessPassword);
        if (error != null) {
            throw new OperationFailureException(error);
        }
        if (tagData != null) {
            tagData.tagID = tagID;
            tagData.memoryBank = params.memoryBank;
            tagData.memoryBankData = params.writeData.substring(0, 4 * words.length);
        }
    }
}
