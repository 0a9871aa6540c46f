/*
 * Collects up to eight tag selection criteria. Each names a memory bank, a hex mask, a bit start
 * position, a significant mask bit count and an action code. The make methods check their
 * arguments in a fixed order and either append a Criteria and return 0, or return a negative
 * Result code with the list unchanged. Positions are stored in bits, with 16 added for the EPC
 * bank: makeCriteria and makeCriteriaChecked take the start in hex digits, makeBitCriteria takes
 * it in bits, and makeBitCriteriaInternal stores it as given. The Criteria getters remove the EPC
 * offset when reading back.
 */
package co.kr.veldazo.sled;

import java.util.ArrayList;

public class SelectionCriterias implements Cloneable {

    private ArrayList<Criteria> criteriaList = new ArrayList();

    /**
     * The copy gets its own list, so adding criteria to it leaves the source unchanged, but both
     * lists refer to the same Criteria objects.
     */
    protected Object clone() throws CloneNotSupportedException {
        SelectionCriterias local = (SelectionCriterias) super.clone();
        local.criteriaList = new ArrayList<>(local.getCriteria());
        return local;
    }

    /**
     * Takes the mask as hex text and the start position in hex digits. Checks run in this order:
     * list full (-1); bank outside EPC..USER (-2); action outside 0..7 (-3); mask null, longer
     * than 64 characters or of odd length (-4); negative start (-5); bit count below zero or above
     * four bits per mask character (-6).
     */
    public int makeCriteria(int selectTarget, String selectMask, int selectStartPos, int maskBitLength, int selectAction) {
        int result = -1;
        if (criteriaList == null || criteriaList.size() >= CRITERIA_MAX_COUNT) {
            return result;
        }

        if ((selectTarget <= SCMemType.USER) && (selectTarget >= SCMemType.EPC)) {
            if ((selectAction >= SCActionType.ASLINVA_DSLINVB)
                    && (selectAction <= SCActionType.NOTHING_NSLINVS)) {
                if (selectMask == null) {
                    result = -4;
                } else {
                    if (selectMask.length() > MASK_MAX_SIZE) {
                        result = -4;
                    } else {
                        if ((selectMask.length()%2) != 0) {
                            return -4;
                        }

                        if (selectStartPos < 0) {
                            result = -5;
                        } else {
                            // With mask "A0" the bit count may be 0 to 8, so a criterion can match
                            // fewer bits than the mask text holds.
                            if ((maskBitLength < 0) || (maskBitLength > selectMask.length() * 4)) {
                                result = -6;
                            } else {
                                // Example: EPC with selectStartPos 2 is stored as 2*4 + 16 = 24
                                // bits; the same start on TID or USER is stored as 8.
                                int binStartPos = selectStartPos * 4;
                                if (selectTarget == SCMemType.EPC) {
                                    binStartPos += 16;
                                }

                                Logger.log(3, true, "SelectionCriterias", "SelectionCriterias::scMemType= " + selectTarget + " ,mask= " + selectMask + " ,mask len = " + selectMask.length() + " ,selectStartPosBit = " + binStartPos + " ,selectMaskLengthBit= " + maskBitLength + " ,scActionType= " + selectAction);
                                // Criteria is an inner class, so each instance is bound to this
                                // SelectionCriterias.
                                criteriaList.add(new Criteria(selectTarget, selectMask, binStartPos, maskBitLength, selectAction));
                                result = 0;
                            }
                        }

                    }
                }
            } else {
                result = -3;
            }
        } else {
            result = -2;
        }
        return result;
    }

    /**
     * Takes the mask as a string of '0' and '1' characters, one per bit, and a start position
     * already in bits. The mask's length must equal maskBitLength. Error codes follow the
     * makeCriteria order, except that the mask content is checked before the length match (-6) and
     * the 64-character limit applies after conversion to hex.
     */
    public int makeBitCriteria(int selectTarget, String selectMaskBit, int selectStartPos, int maskBitLength, int selectAction) {
        int result = -1;
        if (criteriaList == null || criteriaList.size() >= CRITERIA_MAX_COUNT) {
            return result;
        }

        if ((selectTarget <= SCMemType.USER) && (selectTarget >= SCMemType.EPC)) {
            if ((selectAction >= SCActionType.ASLINVA_DSLINVB)
                    && (selectAction <= SCActionType.NOTHING_NSLINVS)) {
                // An empty mask is rejected here, so a criterion built by this method holds at
                // least one bit.
                if ((selectMaskBit == null) || selectMaskBit.isEmpty() || !selectMaskBit.matches("^[01]+$")) {
                    result = -4;
                } else {
                    if (selectMaskBit.length() != maskBitLength) {
                        result = -6;
                    } else {
                        if ((selectStartPos < 0)) {
                            result = -5;
                        } else {
                            // Example: EPC with selectStartPos 5 is stored as 21 bits; the other
                            // banks store 5.
                            int binStartPos = selectStartPos;
                            if (selectTarget == SCMemType.EPC) {
                                binStartPos += 16;
                            }

                            int bitLength = selectMaskBit.length();
                            // Bits are packed most significant first, and the last byte is padded
                            // with zero bits. For example, "101" becomes 0xA0, written as "A0",
                            // while the stored bit count stays 3.
                            int byteLength = (bitLength + 7) / 8;
                            byte[] bytes = new byte[byteLength];
                            for (int i = 0; i < bitLength; i++) {
                                if (selectMaskBit.charAt(i) == '1') {
                                    int bIdx = i / 8;
                                    int bPos = 7 - (i % 8);
                                    bytes[bIdx] |= (1 << bPos);
                                }
                            }
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < byteLength; j++) {
                                // %02X renders a negative byte as its unsigned two-digit value, so
                                // 0xA0 prints as "A0" rather than in a sign-extended form.
                                sb.append(String.format("%02X", bytes[j]));
                            }
                            String selectMask = sb.toString();
                            // 64 hex characters hold 256 bits, so a bit string longer than 256
                            // characters fails here even though the earlier checks passed; nothing
                            // is added.
                            if (selectMask.length() > MASK_MAX_SIZE) {
                                return -4;
                            }

                            Logger.log(3, true, "SelectionCriterias", "SelectionCriterias::scMemType= " + selectTarget + " ,mask= " + selectMask + " ,mask len = " + selectMask.length() + " ,selectStartPos= " + binStartPos + " ,selectMaskLengthBit= " + bitLength + " ,scActionType= " + selectAction);
                            criteriaList.add(new Criteria(selectTarget, selectMask, binStartPos, bitLength, selectAction));
                            result = 0;
                        }
                    }
                }
            } else{
                result = -3;
            }
        } else {
            result = -2;
        }
        return result;
    }

    /**
     * Stores the start position and bit count exactly as passed, with no scaling, no EPC offset
     * and no range check on either. Reading an EPC criterion back through getSelectStartPosBit
     * therefore yields 16 less than the value passed. Only the count, bank, action and the mask's
     * null, size and parity checks apply.
     */
    public int makeBitCriteriaInternal(int selectTarget, String selectMask, int selectStartPos, int maskBitLength, int selectAction) {
        int result = -1;
        if (criteriaList == null || criteriaList.size() >= CRITERIA_MAX_COUNT) {
            return result;
        }

        if ((selectTarget <= SCMemType.USER) && (selectTarget >= SCMemType.EPC)) {
            if ((selectAction >= SCActionType.ASLINVA_DSLINVB)
                    && (selectAction <= SCActionType.NOTHING_NSLINVS)) {
                if (selectMask == null) {
                    result = -4;
                } else {
                    if (selectMask.length() > MASK_MAX_SIZE) {
                        result = -4;
                    } else {
                        if ((selectMask.length()%2) != 0) {
                            return -4;
                        }
                        Logger.log(3, true, "SelectionCriterias", "##SelectionCriterias::scMemType= " + selectTarget + " ,mask= " + selectMask + " ,mask len = " + selectMask.length() + " ,selectStartPos= " + selectStartPos + " ,selectMaskLengthBit= " + maskBitLength  + " ,scActionType= " + selectAction);

                        criteriaList.add(new Criteria(selectTarget, selectMask, selectStartPos, maskBitLength, selectAction));
                        result = 0;
                    }
                }
            } else {
                result = -3;
            }
        } else {
            result = -2;
        }
        return result;
    }

    /**
     * Package-private variant with the same conversion and checks as makeCriteria, logging the
     * reason for each rejection. Unlike makeCriteria, it accepts a hex mask of odd length.
     */
    int makeCriteriaChecked(int selectTarget, String selectMask, int selectStartPos, int maskBitLength, int selectAction) {
        int result = -1;
        if (criteriaList == null || criteriaList.size() >= CRITERIA_MAX_COUNT) {
            Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "CRITERIA_COUNT_ERROR::criteria size = " + criteriaList.size());
            return result;
        }

        if ((selectTarget <= SCMemType.USER) && (selectTarget >= SCMemType.EPC)) {
            if ((selectAction >= SCActionType.ASLINVA_DSLINVB) && (selectAction <= SCActionType.NOTHING_NSLINVS)) {
                if (selectMask == null) {
                    result = -4;
                    Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "MASK_ERROR::mask = " + selectMask);
                } else {
                    if (selectMask.length() > MASK_MAX_SIZE) {
                        result = -4;
                        Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "MASK_MAX_SIZE::mask length = " + selectMask.length());
                    } else {
                        if (selectStartPos < 0) {
                            result = -5;
                            Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "START_POS_ERROR::selectStartPos = " + selectStartPos);
                        } else {
                            if ((maskBitLength < 0) || (maskBitLength > selectMask.length() * 4)) {
                                result = -6;
                                Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "MASK_LENGTH_BIT_ERROR::selectMaskLengthBit = " + maskBitLength);
                            } else {
                                int binStartPos = selectStartPos * 4;
                                if (selectTarget == SCMemType.EPC) {
                                    binStartPos += 16;
                                }

                                Logger.log(3, true, "######SelectionCriterias::makeCriteriaInternal", "selectStartPos = " + binStartPos);

                                criteriaList.add(new Criteria(selectTarget, selectMask, binStartPos, maskBitLength, selectAction));
                                result = 0;
                            }
                        }
                    }
                }
            } else {
                result = -3;
                Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "ACTION_ERROR::scActionType = " + selectAction);
            }
        } else {
            result = -2;
            Logger.log(3, true, "SelectionCriterias::makeCriteriaInternal", "MEMTYPE_ERROR::scMemType = " + selectTarget);
        }

        return result;
    }

    /**
     * Returns the internal list itself, not a copy. Changes made through it alter this object's
     * criteria directly, without the make methods' checks.
     */
    public ArrayList<Criteria> getCriteria()
    {
        return criteriaList;
    }

    static public final int CRITERIA_MIN_COUNT = 1;
    /**
     * Each make method returns -1 once the list holds this many entries.
     */
    static public final int CRITERIA_MAX_COUNT = 8;
    /**
     * Limit on the hex mask's character count; 64 characters hold 256 bits.
     */
    static public final int MASK_MAX_SIZE = 64;

    /**
     * Action codes are checked only as the range ASLINVA_DSLINVB..NOTHING_NSLINVS, that is 0 to 7.
     */
    static public class SCActionType
    {
        public static final short ASLINVA_DSLINVB = 0;
        public static final short ASLINVA_NOTHING = 1;
        public static final short NOTHING_DSLINVB = 2;
        public static final short NSLINVS_NOTHING = 3;
        public static final short DSLINVB_ASLINVA = 4;
        public static final short DSLINVB_NOTHING = 5;
        public static final short NOTHING_ASLINVA = 6;
        public static final short NOTHING_NSLINVS = 7;
    }

    /**
     * Banks are checked as the range EPC..USER, that is 1 to 3; only EPC gets the 16-bit position
     * offset.
     */
    static public class SCMemType
    {
        public static final int EPC = 1;
        public static final int TID = 2;
        public static final int USER = 3;
    }

    /**
     * Return values of the make methods. -4 covers every mask problem: null, an empty or
     * non-binary bit string, too long, or an odd hex length.
     */
    static public class Result
    {
        public static final int SUCCESS = 0;
        public static final int CRITERIA_COUNT_ERROR = -1;
        public static final int MEMTYPE_ERROR = -2;
        public static final int ACTION_ERROR = -3;
        public static final int MASK_ERROR = -4;
        public static final int START_POS_ERROR = -5;
        public static final int MASK_LENGTH_BIT_ERROR = -6;
    }

    /**
     * Record of one criterion with no setters. memType, mask and action are kept as given;
     * startPos is kept in its stored bit form.
     */
    public class Criteria
    {

        private int memType;
        private String mask;
        private int startPos;
        /**
         * maskLengthBit holds the caller's significant bit count, while maskBitLength is always
         * four bits per mask character. For mask "A0" with 3 bits, they are 3 and 8.
         */
        private int maskBitLength;
        private int maskLengthBit;
        private int action;

        protected Criteria(int memType, String mask, int startPos, int maskLengthBit, int action) {
            this.memType =  memType;
            this.mask = mask;
            this.startPos = startPos;
            this.maskLengthBit = maskLengthBit;
            this.action = action;

            this.maskBitLength = mask.length() * 4;
        }

        protected int memTypeValue()
        {
            return this.memType;
        }

        protected String maskValue()
        {
            return this.mask;
        }

        protected int startPosValue() {
            return this.startPos;
        }

        protected int actionValue()
        {
            return this.action;
        }

        /**
         * Returns the full mask width in bits, not the significant count returned by
         * getSelectMaskLengthBit. The make methods cap masks at 64 characters, or 256 bits, so the
         * short cast keeps the value.
         */
        protected short maskBitLength() {
            return (short)maskBitLength;
        }

        protected short maskLengthBitValue() {
            return (short)maskLengthBit;
        }

        public final int getSelectMemType() {
            return memTypeValue();
        }

        public final String getSelectMask() {
            return maskValue();
        }

        /**
         * Example: an EPC criterion stored at 24 bits returns (24 - 16) / 4 = 2, the start as
         * given to makeCriteria. One from makeBitCriteria stored at 21 returns 1, because the
         * division truncates.
         */
        public final short getSelectStartPosByte() {
            int selectStartPos = startPosValue();
            // EPC start position carries a 16 bit offset
            if (memType == SCMemType.EPC) {
                selectStartPos -= 16;
            }
            return (short)(selectStartPos / 4);
        }

        /**
         * Same EPC adjustment without the division: a criterion stored at 24 returns 8.
         */
        public final short getSelectStartPosBit() {
            int selectStartPos = startPosValue();
            // EPC start position carries a 16 bit offset
            if (memType == SCMemType.EPC) {
                selectStartPos -= 16;
            }
            return (short)selectStartPos;
        }

        public final int getSelectMaskLengthBit() {
            return maskLengthBitValue();
        }

        public final int getSelectAction() {
            return actionValue();
        }

    }
}
