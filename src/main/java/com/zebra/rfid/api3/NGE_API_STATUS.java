package com.zebra.rfid.api3;

/**
 * Result of a write to the NGE peripheral.
 */
public enum NGE_API_STATUS {
    NGE_API_STATUS_SUCCESS,
    NGE_API_ERROR_UNSUPPORTED_PARAMID
}
