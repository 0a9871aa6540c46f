/*
 * Kinds of firmware-update detail: a message, progress, or an update status.
 */
package com.zebra.rfid.api3.common;

public enum FIRMWARE_UPDATE_EVENT_TYPE {
    StatusMessage,
    Progress,
    UpdateStatus
}
