/*
 * Runs a polling loop, meant for its own thread, that keeps taking batches of host events from the
 * transport wrapper, keyed by integer event type. Trigger press, trigger release and reader
 * suspend become status events for the registered listeners. Type 11 either reopens the port and
 * signals an inventory re-init or disconnects. Reader unavailable and available are passed to the
 * shared readers instance as a detach or an attach. Any other type is only logged. The loop
 * repeats until setQueuing(false) is called from elsewhere.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.common.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.common.StatusEventData;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

public class QueuingHostEvents implements Runnable{

    public static final IRFIDLogger   LOGGER      = IRFIDLogger.getLogger("QueuingHostEvents");
    /**
     * Volatile, so a change from another thread is seen by the loop; it is checked once per pass,
     * so a batch already taken is still handled in full before the loop ends.
     */
    private volatile boolean queuing = true;
    public com.zebra.rfid.api3.eventHandling.Events events;
    public API3NgeService api3NgeService;
    /**
     * Replaced by the transport's batch on every pass, so the map built in the constructor is
     * never read.
     */
    private HashMap<Integer, String> hostEventsQueue;
    private IReaders mReaders = IReaders.getInstance();
    private InventoryOperations inventoryOperations;
    Date date;


    public QueuingHostEvents(API3NgeService api3NgeService, NGEApi api, InventoryOperations inventoryOperations){
        this.api3NgeService = api3NgeService;
        hostEventsQueue = new HashMap<>();
        events = api.events;
        this.inventoryOperations = inventoryOperations;
        date = new Date();
    }
    private void QueueHostEvents () {
        while (queuing) {
            // A null result means nothing to handle, and the loop polls again at once with no
            // pause.
            hostEventsQueue = API3TransportWrapper.queueEvents();

            if (null != hostEventsQueue) {

                StatusEventData eventData;

                // Because the batch is a HashMap keyed by type, each type appears at most once per
                // batch, and the visit order follows the hash order, not the order of arrival.
                for (int hostEventType : hostEventsQueue.keySet()) {
                    LOGGER.log(Level.INFO, "Host Event type " + hostEventType);
                    LOGGER.log(Level.INFO, "Host Event data " + hostEventsQueue.get(hostEventType));
                    switch (hostEventType) {

                        // Press and release build the same handheld trigger event and differ only
                        // in the pressed or released value.
                        case 9: //RFID_TRIGGER_PRESS
                            // There is a trigger press
                            LOGGER.log(Level.INFO, "RFID_TRIGGER_PRESS");
                            eventData = new StatusEventData();
                            eventData.setStatusEventType(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT);
                            eventData.handheldTriggerEventData.SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_RFID);
                            eventData.handheldTriggerEventData.SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
                            events.notifyStatusEvent(eventData);
                            break;

                        case 10: //RFID_TRIGGER_RELEASE
                            // The is a trigger release
                            LOGGER.log(Level.INFO, "RFID_TRIGGER_RELEASE");

                            eventData = new StatusEventData();
                            eventData.setStatusEventType(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT);
                            eventData.handheldTriggerEventData.SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.HANDHELD_TRIGGER_RFID);
                            eventData.handheldTriggerEventData.SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
                            events.notifyStatusEvent(eventData);
                            break;

                        case 11:
                            // Reopen the port and ask for the inventory parameters to be reinitialized,
                            // otherwise disconnect
                            if ( API3TransportWrapper.openPort()){
                                eventData = new StatusEventData();
                                eventData.setStatusEventType(STATUS_EVENT_TYPE.REINIT_INVENTORY_PARAMS_EVENT);
                                events.notifyStatusEvent(eventData);
                            }
                            else {
                                API3ProtocolWrapper.Disconnect();
                            }
                            break;

                        case 13: //READER_SUSPEND
                            eventData = new StatusEventData();
                            eventData.setStatusEventType(STATUS_EVENT_TYPE.READER_SUSPEND_EVENT);
                            events.notifyStatusEvent(eventData);
                            break;

                        // The literal device name is passed as given; the attach call for
                        // READER_AVAILABLE uses the same string.
                        case 0: //READER_UNAVAILABLE
                            LOGGER.log(Level.INFO, "READER_UNAVAILABLE so disconnect");
                            mReaders.NGEDeviceDeAttached("NODEVICE");

                            break;

                        case 3: //READER_AVAILABLE
                            LOGGER.log(Level.INFO, "READER_AVAILABLE connect back");
                            mReaders.NGEDeviceAttached("NODEVICE");

                            break;

                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Blocks inside the loop, so the thread running this stays busy until queuing is set to
        // false.
        QueueHostEvents();
    }

    public void setQueuing(boolean queuing) {
        this.queuing = queuing;
    }
}
