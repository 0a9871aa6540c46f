package com.zebra.rfid.api3;

import com.zebra.rfid.api3.eventHandling.Events;

/**
 * The NGE reader's API: its status events reach the listeners added to events.
 */
public class NGEApi {
    public Events events = new Events();
}
