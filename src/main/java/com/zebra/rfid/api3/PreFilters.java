/*
 * Keeps the reader's pre-filters in one list in insertion order. The single add appends, while the
 * array add replaces the whole list. getPreFilter and delete report a missing filter with
 * InvalidUsageException. Each PreFilter carries its match settings and a StateAwareActionParams
 * that is filled in place.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's pre-filters, in the order they were added.
 */
public class PreFilters {
    private final List<PreFilter> preFilters = new ArrayList<>();

    /**
     * Appends with no checks, so the same filter can be added twice and null is accepted.
     */
    public void add(PreFilter preFilter) throws InvalidUsageException, OperationFailureException {
        preFilters.add(preFilter);
    }

    /**
     * Sets the reader's filters to exactly those given, in order; status[i], when given, tells
     * whether filter i was taken.
     */
    public void add(PreFilter[] filters, boolean[] status) throws InvalidUsageException, OperationFailureException {
        // Clearing first is what makes this a replacement rather than an append; an empty array
        // leaves no filters at all.
        preFilters.clear();
        for (int i = 0; i < filters.length; i++) {
            preFilters.add(filters[i]);
            // status must be at least as long as filters, otherwise ArrayIndexOutOfBoundsException
            // is thrown after the earlier filters have already been added.
            if (status != null) {
                status[i] = true;
            }
        }
    }

    public int length() {
        return preFilters.size();
    }

    public PreFilter getPreFilter(int index) throws InvalidUsageException {
        // Valid indexes run from 0 to length() - 1; anything else gives the checked
        // InvalidUsageException instead of IndexOutOfBoundsException.
        if (index < 0 || index >= preFilters.size()) {
            throw new InvalidUsageException("No pre-filter at index " + index);
        }
        return preFilters.get(index);
    }

    public void delete(PreFilter preFilter) throws InvalidUsageException, OperationFailureException {
        // PreFilter does not override equals, so only the same instance matches and only its first
        // occurrence is removed; a copy with equal settings is not found.
        if (!preFilters.remove(preFilter)) {
            throw new InvalidUsageException("Pre-filter not found");
        }
    }

    /**
     * An inner, non-static class, so each PreFilter belongs to a PreFilters instance and is
     * created as preFilters.new PreFilter().
     */
    public class PreFilter {
        /**
         * Final and created with the filter, so callers set its target and action on this object
         * rather than replacing it.
         */
        public final StateAwareActionParams StateAwareAction = new StateAwareActionParams();
        private short antennaID;
        private int bitOffset;
        private int tagPatternBitCount;
        private byte[] tagPattern;
        private MEMORY_BANK memoryBank;
        private FILTER_ACTION filterAction;

        public void setAntennaID(short antennaID) {
            this.antennaID = antennaID;
        }

        public short getAntennaID() {
            return antennaID;
        }

        public void setBitOffset(int bitOffset) {
            this.bitOffset = bitOffset;
        }

        public int getBitOffset() {
            return bitOffset;
        }

        public void setTagPatternBitCount(int tagPatternBitCount) {
            this.tagPatternBitCount = tagPatternBitCount;
        }

        public int getTagPatternBitCount() {
            return tagPatternBitCount;
        }

        /**
         * Keeps the caller's array itself, so later changes to that array change the filter.
         */
        public void setTagPattern(byte[] tagPattern) {
            this.tagPattern = tagPattern;
        }

        /**
         * The pattern as hex digits, two a byte: "0A1B2C3D" gives 0A 1B 2C 3D.
         */
        public void setTagPattern(String tagPattern) {
            // Digits are read in pairs and an odd last digit is dropped: "ABC" gives one byte,
            // 0xAB. A non-hex pair throws NumberFormatException.
            byte[] pattern = new byte[tagPattern.length() / 2];
            for (int i = 0; i < pattern.length; i++) {
                // parseInt gives 0 to 255 and the cast keeps the low eight bits, so "FF" is stored
                // as the signed byte -1.
                pattern[i] = (byte) Integer.parseInt(tagPattern.substring(2 * i, 2 * i + 2), 16);
            }
            this.tagPattern = pattern;
        }

        public byte[] getTagPattern() {
            return tagPattern;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public MEMORY_BANK getMemoryBank() {
            return memoryBank;
        }

        public void setFilterAction(FILTER_ACTION filterAction) {
            this.filterAction = filterAction;
        }

        public FILTER_ACTION getFilterAction() {
            return filterAction;
        }
    }

    /**
     * Static, so it holds no link to a PreFilter; both fields stay null until set.
     */
    public static class StateAwareActionParams {
        private TARGET target;
        private STATE_AWARE_ACTION stateAwareAction;

        public void setTarget(TARGET target) {
            this.target = target;
        }

        public TARGET getTarget() {
            return target;
        }

        public void setStateAwareAction(STATE_AWARE_ACTION stateAwareAction) {
            this.stateAwareAction = stateAwareAction;
        }

        public STATE_AWARE_ACTION getStateAwareAction() {
            return stateAwareAction;
        }
    }
}
