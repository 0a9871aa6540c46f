/*
 * Keeps status listeners in a copy-on-write list, so notifyStatusEvent walks a snapshot and a
 * listener added during delivery misses that event.
 */
package com.zebra.rfid.api3.eventHandling;

import com.zebra.rfid.api3.common.StatusEventData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each status event to every listener added, on the thread that notifies.
 */
public class Events {

    public interface StatusEventListener {
        void eventStatusNotify(StatusEventData statusEventData);
    }

    private final List<StatusEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventsListener(StatusEventListener listener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public void notifyStatusEvent(StatusEventData statusEventData) {
        // Runs on the caller's thread in the order added; a listener that throws stops delivery to
        // the rest.
        for (StatusEventListener listener : listeners) {
            listener.eventStatusNotify(statusEventData);
        }
    }
}
