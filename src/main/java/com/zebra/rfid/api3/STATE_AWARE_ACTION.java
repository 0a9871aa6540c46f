package com.zebra.rfid.api3;

/**
 * What a state-aware pre-filter does to the target flag of matching and non-matching tags.
 */
public enum STATE_AWARE_ACTION {
    STATE_AWARE_ACTION_INV_B,
    STATE_AWARE_ACTION_INV_A_NOT_INV_B
}
