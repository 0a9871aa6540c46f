/*
 * Pre-filter action kinds; state-aware is the only one defined.
 */
package com.zebra.rfid.api3;

public enum FILTER_ACTION {
    FILTER_ACTION_STATE_AWARE
}
