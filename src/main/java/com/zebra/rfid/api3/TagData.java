package com.zebra.rfid.api3;

/**
 * What a tag access did: the tag, the memory bank and the words (hex) it wrote.
 */
public class TagData {
    String tagID;
    MEMORY_BANK memoryBank;
    String memoryBankData;

    public String getTagID() {
        return tagID;
    }

    public MEMORY_BANK getMemoryBank() {
        return memoryBank;
    }

    public String getMemoryBankData() {
        return memoryBankData;
    }
}
