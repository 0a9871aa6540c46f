package com.zebra.rfid.api3;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Impinj-specific tag operations built from the reader's generic pre-filter and tag-access calls.
 * Filter changes go straight to rfidReader.Actions.PreFilters, so they affect every later
 * inventory on that reader.
 */
public class ImpinjExtensions {
    private static final String TAG = "ImpinjExtensions";
    private final RFIDReader rfidReader;
    private PreFilters.PreFilter tagFocusFilter = null;
    private PreFilters.PreFilter tagQuietFilter = null;

    // Tag focusing variables
    private static final int TAG_FOCUS_TID_BIT_OFFSET = 6;
    /**
     * Three bytes hold 24 bits, but the filter uses a pattern bit count of 20, so only the first
     * 20 bits of this array are part of the pattern.
     */
    private static final byte[] TAG_FOCUS_TID_MASK = {
            (byte) 0xA0, (byte) 0x06, (byte) 0x70 // 20-bit mask for tag focus
    };

    // Tag quieting variables
    private static final int TAG_QUIET_TID_BASE_OFFSET = 128;
    /**
     * findValidOffset searches this sequence for a window of entries. The window's start index
     * plus TAG_QUIET_TID_BASE_OFFSET becomes the TID bit offset of the quiet filter.
     */
    private static final String[] TAG_QUIET_TID_BIT_SEQUENCE = {
            "S0", "S2", "S3", "S0", "SL", "S2", "SL", "S3"
    };

    // Tag Protection variables
    private static final String PROTECT_WRITE_DATA = "0002";
    private static final int PROTECT_OFFSET = 4; // Offset for writing data
    /**
     * Four hex characters are 16 bits, which is exactly one word, so this length must stay in step
     * with PROTECT_WRITE_DATA and UNPROTECT_WRITE_DATA.
     */
    private static final int WRITE_DATA_LENGTH_IN_WORDS = 1;
    private static final String UNPROTECT_WRITE_DATA = "0000";

    // Tag Visibility variables
    private static final int VISIBILITY_BIT_OFFSET = 0;
    /**
     * 32 bits is eight hex characters, which is the exact PIN length that configureTagVisibility
     * requires.
     */
    private static final int VISIBILITY_TAG_PATTERN_BIT_COUNT = 32;

    public ImpinjExtensions(RFIDReader rfidReader) {
        this.rfidReader = rfidReader;
    }

    /**
     * Enables or disables tag focus functionality.
     *
     * @param focusOn   true to enable tag focus, false to disable.
     * @param antennaId ID of the antenna for which tag focus is configured.
     */
    private void configureTagFocus(boolean focusOn, short antennaId) throws InvalidUsageException, OperationFailureException {
        // The filter is built on the first call and rebuilt whenever the antenna ID changes.
        if (tagFocusFilter == null || tagFocusFilter.getAntennaID() != antennaId) {
            PreFilters preFilters = new PreFilters();
            tagFocusFilter = preFilters.new PreFilter();
            tagFocusFilter.setAntennaID(antennaId);
            tagFocusFilter.setBitOffset(TAG_FOCUS_TID_BIT_OFFSET);
            tagFocusFilter.setTagPatternBitCount(20);
            tagFocusFilter.setTagPattern(TAG_FOCUS_TID_MASK);
            tagFocusFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
            tagFocusFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
            tagFocusFilter.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S1);
            tagFocusFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B);
        }

        if (focusOn) {
            // Enable tag focus
            rfidReader.Actions.PreFilters.add(tagFocusFilter);
            RFIDReader.LOGGER.log(Level.INFO, "Tag focus filter added for antenna: " + antennaId);
        } else {
            // Disable tag focus
            int filterIndex = -1;
            // A match ignores the state-aware settings, so the first filter for this antenna with
            // the same offset, count, pattern and bank is removed.
            for (int i = 0; i < rfidReader.Actions.PreFilters.length(); i++) {
                PreFilters.PreFilter filter = rfidReader.Actions.PreFilters.getPreFilter(i);
                if (filter.getAntennaID() == antennaId &&
                        filter.getBitOffset() == tagFocusFilter.getBitOffset() &&
                        filter.getTagPatternBitCount() == tagFocusFilter.getTagPatternBitCount() &&
                        Arrays.equals(filter.getTagPattern(), tagFocusFilter.getTagPattern()) &&
                        filter.getMemoryBank() == tagFocusFilter.getMemoryBank()) {
                    filterIndex = i;
                    break;
                }
            }
            if (filterIndex != -1) {
                PreFilters.PreFilter filter = rfidReader.Actions.PreFilters.getPreFilter(filterIndex);
                rfidReader.Actions.PreFilters.delete(filter);
                RFIDReader.LOGGER.log(Level.INFO, "Tag focus filter removed for antenna: " + antennaId);
            } else {
                // Turning focus off when no matching filter exists throws instead of doing
                // nothing.
                throw new IllegalStateException("Tag focus filter does not exist. Cannot delete.");
            }
        }
    }

    /**
     * Configures the tag quiet functionality with an array of STRING_ENUMs representing the mask sequence.
     *
     * @param stringEnumMask An array of STRING_ENUMs representing the mask sequence for each character.
     * @param target         Target flag, either TARGET_INVENTORIED_STATE_S0 or TARGET_INVENTORIED_STATE_S1.
     * @param action         State-aware action, determining the behavior for matching and non-matching backscatter.
     * @param antennaId      The ID of the antenna for which the pre-filter is applied.
     */
    private void configureTagQuiet(ENUM_TAGQUIET_MASK[] stringEnumMask, TARGET target, STATE_AWARE_ACTION action, short antennaId) throws InvalidUsageException, OperationFailureException {
        // Get the length of existing pre-filters
        int existingLength = rfidReader.Actions.PreFilters.length();

        // Create a new array to hold existing pre-filters and the new tagQuietFilter
        PreFilters.PreFilter[] updatedPreFilters = new PreFilters.PreFilter[existingLength + 1];

        // Copy existing pre-filters to the new array
        for (int i = 0; i < existingLength; i++) {
            // The existing filters are copied and passed back together with the new one in a
            // single add call.
            updatedPreFilters[i] = rfidReader.Actions.PreFilters.getPreFilter(i);
        }

        PreFilters preFilters = new PreFilters();
        PreFilters.PreFilter tagQuietFilter = preFilters.new PreFilter();

        // Check if the provided mask sequence is valid
        int maxMaskLength = 3; // Maximum allowed length of the mask sequence
        // At most three masks are accepted, since findValidOffset also rejects anything longer
        // than three.
        if (stringEnumMask.length > maxMaskLength) {
            throw new IllegalArgumentException("Invalid number of ENUM_TAGQUIET_MASKs provided. Must be between 1 and " + maxMaskLength);
        }

        // Truncate or get the first two characters of each ENUM_TAGQUIET_MASK enum
        String[] maskStrings = new String[stringEnumMask.length];
        // Only the first two characters of each enum name are kept, because findValidOffset
        // compares them against S0, S2, S3 and SL. A name shorter than two characters is kept as
        // it is and will not match.
        for (int i = 0; i < stringEnumMask.length; i++) {
            String enumName = stringEnumMask[i].toString();
            if (enumName.length() >= 2) {
                enumName = enumName.substring(0, 2); // Truncate to first two characters
            }
            maskStrings[i] = enumName;
        }

        // offsetAndCount holds the window start in TAG_QUIET_TID_BIT_SEQUENCE and the number of
        // masks. A start of -1 means no window holds all the masks.
        int[] offsetAndCount = findValidOffset(maskStrings);
        if (offsetAndCount[0] == -1) {
            throw new IllegalArgumentException("Invalid tag quiet mask sequence.");
        }

        // Convert the first four characters of ENUM_TAGQUIET_MASK to binary
        StringBuilder binaryMaskBuilder = new StringBuilder();
        // The bits follow the window's order, not the caller's, so each one meets its own flag.
        for (int j = 0; j < offsetAndCount[1]; j++) {
            for (int k = 0; k < maskStrings.length; k++) {
                if (maskStrings[k].equals(TAG_QUIET_TID_BIT_SEQUENCE[offsetAndCount[0] + j])) {
                    binaryMaskBuilder.append(String.valueOf(stringEnumMask[k].getIntValue()));
                    break;
                }
            }
        }
        // The int values are joined as text, padded with zeros to four characters and cut to four.
        // For example, values 1, 0 and 1 give "101", then "1010", which parses to 10. A character
        // other than 0 or 1 in the first four makes Integer.parseInt throw NumberFormatException.
        while (binaryMaskBuilder.length() < 4) {
            binaryMaskBuilder.append("0");
        }

        // Truncate the binary mask to 4 bits
        String binaryMaskStr = binaryMaskBuilder.substring(0, 4);
        int maskInt = Integer.parseInt(binaryMaskStr, 2);
        // The 4-bit mask goes in the high nibble of the first byte, and a zero byte follows. For
        // example, 10 shifted left by 4 gives 0xA0.
        byte[] maskBytes = new byte[]{(byte) (maskInt << 4), 0};

        // Configure the pre-filter
        tagQuietFilter.setAntennaID(antennaId);
        // For example, masks S3 and S0 first fit the window starting at index 2 (S3, S0), which
        // gives a bit offset of 130.
        tagQuietFilter.setBitOffset(offsetAndCount[0]+TAG_QUIET_TID_BASE_OFFSET);
        // The pattern bit count equals the number of masks, so it is between 1 and 3.
        tagQuietFilter.setTagPatternBitCount(offsetAndCount[1]);
        tagQuietFilter.setTagPattern(maskBytes);
        tagQuietFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
        tagQuietFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
        tagQuietFilter.StateAwareAction.setTarget(target);
        tagQuietFilter.StateAwareAction.setStateAwareAction(action);

        // Add the tagQuietFilter to the updated pre-filters array
        updatedPreFilters[existingLength] = tagQuietFilter;

        // Set and save filters
        rfidReader.Actions.PreFilters.add(updatedPreFilters, null);

        RFIDReader.LOGGER.log(Level.INFO, "Tag quiet filter configured with mask: " + binaryMaskStr + ", target: " + target + ", action: " + action + ", antennaId: " + antennaId);
    }

    /**
     * Finds a valid offset within TAG_QUIET_TID_BIT_SEQUENCE for the given mask sequence.
     *
     * @param maskSequence The mask sequence as an array of strings.
     * @return An array containing the starting index (offset) and length of the valid sequence, or [-1, -1] if not found.
     */
    private int[] findValidOffset(String[] maskSequence) {
        // Returns the first window of TAG_QUIET_TID_BIT_SEQUENCE, the same length as the mask
        // sequence, that contains every mask.
        Set<String> allowedStrings = new HashSet<>();
        allowedStrings.add("S2");
        allowedStrings.add("S0");
        allowedStrings.add("S3");
        allowedStrings.add("SL");

        // Check if the length of maskSequence is within the valid range
        if (maskSequence.length > 3) {
            return new int[]{-1, -1};
        }

        // Check if all elements in maskSequence are allowed
        for (String item : maskSequence) {
            if (!allowedStrings.contains(item)) {
                return new int[]{-1, -1};
            }
        }

        // Check if the maskSequence can fit within TAG_QUIET_TID_BIT_SEQUENCE
        for (int i = 0; i <= TAG_QUIET_TID_BIT_SEQUENCE.length - maskSequence.length; i++) {
            // The window is compared as a set. Order within it is ignored, and a repeated mask
            // such as S0, S0 matches any window that contains S0 at least once.
            Set<String> subset = new HashSet<>();
            for (int j = 0; j < maskSequence.length; j++) {
                subset.add(TAG_QUIET_TID_BIT_SEQUENCE[i + j]);
            }

            boolean isValid = true;
            for (String item : maskSequence) {
                if (!subset.contains(item)) {
                    isValid = false;
                    break;
                }
            }

            // Windows are scanned from index 0 upward, so the lowest matching start wins.
            if (isValid) {
                return new int[]{i, maskSequence.length};
            }
        }

        return new int[]{-1, -1};
    }

    /**
     * Configures the tag protection functionality for a specified tag.
     *
     * @param tagID      ID of the tag to be protected.
     * @param protectPin 32-bit PIN used to protect the tag.
     * @param tagdata    Tag data to be updated with the protection status.
     */
    private void configureTagProtection(String tagID, String protectPin, TagData tagdata) throws OperationFailureException, InvalidUsageException {
        TagAccess tagAccess = new TagAccess();
        TagAccess.WriteAccessParams accessParams = tagAccess.new WriteAccessParams();
        // The PIN is read as hex. For example, "FFFFFFFF" decodes to 4294967295. A PIN with a
        // non-hex character, or one too large for a long, makes Long.decode throw
        // NumberFormatException. This method does not check the PIN length.
        long accessPassword = Long.decode("0X" + protectPin);

        // Configure write parameters
        accessParams.setAccessPassword(accessPassword);
        accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
        accessParams.setOffset(PROTECT_OFFSET);
        accessParams.setWriteData(PROTECT_WRITE_DATA);
        // One word is written at PROTECT_OFFSET in the reserved bank, using the PIN as the access
        // password.
        accessParams.setWriteDataLength(WRITE_DATA_LENGTH_IN_WORDS);

        // Perform the write operation
        rfidReader.Actions.TagAccess.blockWriteWait(tagID, accessParams, null, tagdata);

        RFIDReader.LOGGER.log(Level.INFO, "Tag protection enabled for tag: " + tagID);
    }

    /**
     * Configures the tag unprotection functionality for a specified tag.
     *
     * @param tagID      ID of the tag to be unprotected.
     * @param protectPin 32-bit PIN used for unprotection.
     * @param tagdata    Tag data to be updated with the unprotection status.
     * @param antennaId  ID of the antenna for which tag unprotection is configured.
     */
    private void configureTagUnProtection(String tagID, String protectPin, TagData tagdata, short antennaId) throws OperationFailureException, InvalidUsageException {
        // The visibility filter is added before the write and removed after it. The 8-character
        // PIN check there runs first, so a PIN of the wrong length throws before anything is
        // written to the tag.
        configureTagVisibility(protectPin, antennaId);
        try {
            TagAccess tagAccess = new TagAccess();
            TagAccess.WriteAccessParams accessParams = tagAccess.new WriteAccessParams();
            long accessPassword = Long.decode("0X" + protectPin);

            // Configure write parameters
            accessParams.setAccessPassword(accessPassword);
            accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
            accessParams.setOffset(PROTECT_OFFSET);
            accessParams.setWriteData(UNPROTECT_WRITE_DATA);
            accessParams.setWriteDataLength(WRITE_DATA_LENGTH_IN_WORDS);

            // Perform the write operation
            rfidReader.Actions.TagAccess.blockWriteWait(tagID, accessParams, null, tagdata);
        } finally {
            // The visibility filter is removed whether or not the write succeeds.
            configureDisableTagVisibility(protectPin, antennaId);
        }

        RFIDReader.LOGGER.log(Level.INFO, "Tag unprotection configured for tag: " + tagID);
    }

    /**
     * Enables tag visibility functionality.
     *
     * @param visibilityPin 32-bit PIN used for protection.
     * @param antennaId     ID of the antenna for which tag visibility is configured.
     */
    private void configureTagVisibility(String visibilityPin, short antennaId) throws OperationFailureException, InvalidUsageException {
        // Eight hex characters give the 32-bit pattern that the filter compares from bit 0 of the
        // user bank.
        if (visibilityPin.length() != 8) {
            throw new IllegalArgumentException("Protect PIN must be exactly 32 bit.");
        }

        PreFilters preFilters = new PreFilters();
        PreFilters.PreFilter prefilterData = preFilters.new PreFilter();
        prefilterData.setAntennaID(antennaId);
        prefilterData.setTagPatternBitCount(VISIBILITY_TAG_PATTERN_BIT_COUNT);
        prefilterData.setBitOffset(VISIBILITY_BIT_OFFSET);
        prefilterData.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
        prefilterData.setTagPattern(visibilityPin);
        prefilterData.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
        prefilterData.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S0);
        prefilterData.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
        rfidReader.Actions.PreFilters.add(prefilterData);

        RFIDReader.LOGGER.log(Level.INFO, "Tag visibility configured, antennaId: " + antennaId);
    }

    /**
     * Removes the tag quiet functionality with the specified pre-filter.
     *
     * @param throwOnBadIndex whether an invalid index raises an error.
     * @param prefilterIndex  index of the prefilter to remove.
     */
    private void configureRemoveTagQuiet(boolean throwOnBadIndex, int  prefilterIndex) throws InvalidUsageException, OperationFailureException {

        // Only the pre-filter indexes 0 to 3 are acted on. Any other value is ignored, unless
        // throwOnBadIndex is true, in which case it throws.
        if (prefilterIndex > -1 && prefilterIndex < 4) {
            PreFilters.PreFilter tagQuietFilter = rfidReader.Actions.PreFilters.getPreFilter(prefilterIndex);
            rfidReader.Actions.PreFilters.delete(tagQuietFilter);
            RFIDReader.LOGGER.log(Level.INFO, "Tag quiet filter removed successfully.");
        } else {
            if (throwOnBadIndex) {
                throw new IllegalArgumentException("Invalid prefilter index.");
            }
        }
    }

    /**
     * Removes the tag visibility functionality with the specified protect pin.
     *
     * @param protectPin 32 bit PIN to be removed.
     */
    private void configureDisableTagVisibility(String protectPin, short antennaId) throws OperationFailureException, InvalidUsageException {
        int prefilter_index;
        prefilter_index = -1;

        PreFilters.PreFilter pinFilter = new PreFilters().new PreFilter();
        pinFilter.setTagPattern(protectPin);
        // Search for the visibility prefilter by bit offset, memory bank and pattern bit count
        for (int i = 0; i < rfidReader.Actions.PreFilters.length(); i++) {
            PreFilters.PreFilter prefilter = rfidReader.Actions.PreFilters.getPreFilter(i);
            // A match is judged on offset, bank, bit count, pattern and antenna, so only the
            // filter added with this PIN and antenna is removed.
            if (prefilter.getBitOffset() == VISIBILITY_BIT_OFFSET &&
                    prefilter.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_USER &&
                    prefilter.getTagPatternBitCount() == VISIBILITY_TAG_PATTERN_BIT_COUNT &&
                    prefilter.getAntennaID() == antennaId &&
                    Arrays.equals(prefilter.getTagPattern(), pinFilter.getTagPattern())) {
                // Found a matching prefilter
                prefilter_index = i;
                break;
            }
        }
        // When no filter matches, this is only logged and nothing is thrown, which differs from
        // removing tag focus.
        if (prefilter_index != -1) {
            // Delete the prefilter
            PreFilters.PreFilter tagVisibilityFilter = rfidReader.Actions.PreFilters.getPreFilter(prefilter_index);
            rfidReader.Actions.PreFilters.delete(tagVisibilityFilter);
        } else {
            // Handle error: matching prefilter not found
            RFIDReader.LOGGER.log(Level.INFO, "No matching visibility filter found for antennaId: " + antennaId);
        }
    }

    /**
     * Disables tag protection functionality for the specified tag.
     *
     * @param tagID      ID of the tag to disable protection for.
     * @param protectPin 32-bit PIN used for unprotection.
     * @param tagdata    Tag data to be updated with the unprotection status.
     * @param antennaId  ID of the antenna for which tag protection is disabled.
     */
    public void disableTagProtection(String tagID, String protectPin, TagData tagdata, short antennaId) throws OperationFailureException, InvalidUsageException {
        configureTagUnProtection(tagID, protectPin, tagdata, antennaId);
    }

    /**
     * Disables tag visibility functionality and deletes the visibility filter.
     *
     * @param protectPin 32-bit PIN used for protection.
     * @param antennaId  ID of the antenna for which tag visibility is disabled.
     */
    public void disableTagVisibility(String protectPin, short antennaId) throws OperationFailureException, InvalidUsageException {
        configureDisableTagVisibility(protectPin, antennaId);
    }

    /**
     * Enables tag protection functionality for the specified tag.
     *
     * @param tagID      ID of the tag to be protected.
     * @param protectPin 32-bit PIN used to protect the tag.
     * @param tagdata    Tag data to be updated with the protection status.
     */
    public void enableTagProtection(String tagID, String protectPin, TagData tagdata) throws OperationFailureException, InvalidUsageException {
        configureTagProtection(tagID, protectPin, tagdata);
    }

    /**
     * Enables tag visibility functionality.
     *
     * @param visibilityPin 32-bit PIN used for protection.
     * @param antennaId     ID of the antenna for which tag visibility is configured.
     */
    public void enableTagVisibility(String visibilityPin, short antennaId) throws OperationFailureException, InvalidUsageException {
        configureTagVisibility(visibilityPin, antennaId);
    }

    /**
     * Enables or disables tag focus functionality.
     *
     * @param focusOn   true to enable tag focus, false to disable.
     * @param antennaId ID of the antenna for which tag focus is configured.
     */
    public void setTagFocus(boolean focusOn, short antennaId) throws InvalidUsageException, OperationFailureException {
        configureTagFocus(focusOn, antennaId);
    }

    /**
     * Configures the tag quiet functionality with an array of STRING_ENUMs representing the mask sequence.
     *
     * @param stringEnumMask An array of STRING_ENUMs representing the mask sequence for each character.
     * @param target         Target flag, either TARGET_INVENTORIED_STATE_S0 or TARGET_INVENTORIED_STATE_S1.
     * @param action         State-aware action, determining the behavior for matching and non-matching backscatter.
     * @param antennaId      The ID of the antenna for which the pre-filter is applied.
     */
    public void setTagQuiet(ENUM_TAGQUIET_MASK[] stringEnumMask, TARGET target, STATE_AWARE_ACTION action, short antennaId) throws InvalidUsageException, OperationFailureException {
        configureTagQuiet(stringEnumMask, target, action, antennaId);
    }
}
