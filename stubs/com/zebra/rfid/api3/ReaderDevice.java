/*
 * Stand-in for the RFID reader device and the tags in its field (outside code: the reader's own
 * firmware and the tags' chips). Each tag keeps its memory banks as 16-bit words; reserved words
 * 2-3 hold its access password. A write is refused for a tag that is not in the field, a wrong
 * password (when the tag's password is not 0) or words past the end of the bank.
 */
package com.zebra.rfid.api3;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ReaderDevice {
    private final Map<String, Map<MEMORY_BANK, int[]>> tags = new HashMap<>();

    /**
     * Puts a tag with the given ID (EPC, hex) and access password into the field.
     */
    public synchronized void addTag(String tagID, long accessPassword) {
        Map<MEMORY_BANK, int[]> banks = new EnumMap<>(MEMORY_BANK.class);
        for (MEMORY_BANK bank : MEMORY_BANK.values()) {
            banks.put(bank, new int[bank == MEMORY_BANK.MEMORY_BANK_RESERVED ? 8 : 32]);
        }
        banks.get(MEMORY_BANK.MEMORY_BANK_RESERVED)[2] = (int) (accessPassword >>> 16) & 0xFFFF;
        banks.get(MEMORY_BANK.MEMORY_BANK_RESERVED)[3] = (int) accessPassword & 0xFFFF;
        tags.put(tagID, banks);
    }

    public synchronized int[] readWords(String tagID, MEMORY_BANK bank, int offset, int count) {
        int[] words = new int[count];
        System.arraycopy(tags.get(tagID).get(bank), offset, words, 0, count);
        return words;
    }

    /**
     * Returns null when the words were written, else why the tag refused.
     */
    public synchronized String blockWrite(String tagID, MEMORY_BANK bank, int offset, int[] words, long password) {
        Map<MEMORY_BANK, int[]> banks = tags.get(tagID);
        if (banks == null) {
            return "Tag " + tagID + " not found";
        }
        int[] reserved = banks.get(MEMORY_BANK.MEMORY_BANK_RESERVED);
        long tagPassword = ((long) reserved[2] << 16) | reserved[3];
        if (tagPassword != 0 && tagPassword != password) {
            return "Access password refused by tag " + tagID;
        }
        int[] memory = banks.get(bank);
        if (offset < 0 || offset + words.length > memory.length) {
            return "Memory overrun in " + bank;
        }
        System.arraycopy(words, 0, memory, offset, words.length);
        return null;
    }
}
