package com.zebra.rfid.api3;

/**
 * One flag of a tag quiet mask: its name starts with the flag (S0, S2, S3 or SL) and its int value
 * is the bit the mask carries for it (inventoried flag A or SL deasserted 0, B or asserted 1).
 */
public enum ENUM_TAGQUIET_MASK {
    S0_A(0), S0_B(1),
    S2_A(0), S2_B(1),
    S3_A(0), S3_B(1),
    SL_DEASSERTED(0), SL_ASSERTED(1);

    private final int intValue;

    ENUM_TAGQUIET_MASK(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
