package com.elmeno.uhf.lib.adapters.newland.urf520;

/**
 * Argument values of the URF520 commands. Mapper picks several of them by ordinal, so each enum
 * keeps the Gen2 order (banks 0..3, sessions 0..3, Q 0..15, targets A, B).
 */
public class URF520CMDs {
    public enum FreqRegion {NorthAmerica, China_H, Europe, China_L, ALL}

    public enum MemoryArea {RESERVED, EPC, TID, USER}

    public enum MemoryAreaFilter {RESERVED, EPC, TID, USER}

    /** Ordinals follow UHFConstants.INV_POLICY_*_VALUE. */
    public enum InvMode {NORMAL, QUICKLY, MULTI}

    public enum QValue {_0, _1, _2, _3, _4, _5, _6, _7, _8, _9, _10, _11, _12, _13, _14, _15}

    public enum Session {S0, S1, S2, S3}

    public enum Target {A, B}
}
