package com.zebra.rfid.api3;

/**
 * The tag flag a state-aware pre-filter acts on.
 */
public enum TARGET {
    TARGET_INVENTORIED_STATE_S0,
    TARGET_INVENTORIED_STATE_S1
}
