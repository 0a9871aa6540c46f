/*
 * Carries one status event as a type plus two detail holders, one for a handheld trigger and one
 * for a firmware update. Both holders are created with the object and are final, so a producer
 * fills them in place through their setters. Every field stays null until its setter has run.
 */
package com.zebra.rfid.api3.common;

import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_TYPE;

/**
 * One status event: its type, and the trigger or firmware-update details that go with it.
 */
public class StatusEventData {
    /**
     * Final, so listeners that keep this StatusEventData see whatever later setter calls put into
     * the holder.
     */
    public final HandheldTriggerEventData handheldTriggerEventData = new HandheldTriggerEventData();
    public final FirmwareUpdateEventData FirmwareUpdateEventData = new FirmwareUpdateEventData();
    private STATUS_EVENT_TYPE statusEventType;

    public void setStatusEventType(STATUS_EVENT_TYPE statusEventType) {
        this.statusEventType = statusEventType;
    }

    public STATUS_EVENT_TYPE getStatusEventType() {
        return statusEventType;
    }

    public static class HandheldTriggerEventData {
        private HANDHELD_TRIGGER_TYPE triggerType;
        private HANDHELD_TRIGGER_EVENT_TYPE triggerEvent;

        /**
         * Set separately from the trigger event below; each getter returns null until its own
         * setter has run.
         */
        public void SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE triggerType) {
            this.triggerType = triggerType;
        }

        public void SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE triggerEvent) {
            this.triggerEvent = triggerEvent;
        }

        public HANDHELD_TRIGGER_TYPE getHandheldTriggerType() {
            return triggerType;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return triggerEvent;
        }
    }

    public static class FirmwareUpdateEventData {
        private FIRMWARE_UPDATE_EVENT_TYPE eventType;
        private String eventData;

        /**
         * Kind and text are set in one call, so they always come from the same update; either may
         * be null.
         */
        public void SetFirmwareUpdateEventData(FIRMWARE_UPDATE_EVENT_TYPE eventType, String eventData) {
            this.eventType = eventType;
            this.eventData = eventData;
        }

        public FIRMWARE_UPDATE_EVENT_TYPE getEventType() {
            return eventType;
        }

        public String getEventData() {
            return eventData;
        }
    }
}
