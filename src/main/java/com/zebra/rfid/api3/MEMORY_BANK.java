/*
 * Tag memory banks that pre-filters match and block writes target.
 */
package com.zebra.rfid.api3;

public enum MEMORY_BANK {
    MEMORY_BANK_RESERVED,
    MEMORY_BANK_TID,
    MEMORY_BANK_USER
}
