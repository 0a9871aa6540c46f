/*
 * Trigger kinds a handheld trigger status event carries; RFID only.
 */
package com.zebra.rfid.api3;

public enum HANDHELD_TRIGGER_TYPE {
    HANDHELD_TRIGGER_RFID
}
