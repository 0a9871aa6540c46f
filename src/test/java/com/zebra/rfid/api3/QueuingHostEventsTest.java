/*
 * Feeds raw device events into the host-event queue worker, which runs on its own thread, and
 * checks where each event lands. Trigger, suspend and reinit types become status events for the
 * NGE API's listeners. Link types go to the installed reader interface as detach or attach calls.
 * Clearing the queuing flag must let the thread end.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QueuingHostEventsTest {

    @Test(timeout = 20000)
    public void linkEventsBecomeStatusEventsAndReaderCallsUntilStopped() throws Exception {
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // Installs the delegate that receives attach and detach calls; each call is recorded as
        // text in the same queue as the status events.
        IReaders.getInstance().setreaderinterface(new IReaders() {
            @Override
            public void NGEDeviceAttached(String address) {
                seen.add("attached " + address);
            }

            @Override
            public void NGEDeviceDeAttached(String address) {
                seen.add("detached " + address);
            }
        });
        NGEApi api = new NGEApi();
        api.events.addEventsListener(e -> seen.add(e.getStatusEventType() + " " + e.handheldTriggerEventData.getHandheldEvent()));
        QueuingHostEvents queuing = new QueuingHostEvents(new API3NgeService(), api, new InventoryOperations());
        Thread thread = new Thread(queuing);
        thread.start();

        // Types are paired by index with the expected entries. Type 0 gives detached and type 3
        // gives attached, both reported with address NODEVICE although an empty string is sent.
        int[] types = {9, 10, 13, 11, 0, 3};
        String[] expected = {"HANDHELD_TRIGGER_EVENT HANDHELD_TRIGGER_PRESSED", "HANDHELD_TRIGGER_EVENT HANDHELD_TRIGGER_RELEASED",
                "READER_SUSPEND_EVENT null", "REINIT_INVENTORY_PARAMS_EVENT null", "detached NODEVICE", "attached NODEVICE"};
        for (int i = 0; i < types.length; i++) {
            API3TransportWrapper.deviceEvent(types[i], "");
            // poll waits at most two seconds, so a lost event fails as null instead of hanging;
            // the 20-second test timeout is the backstop.
            assertEquals(expected[i], seen.poll(2, TimeUnit.SECONDS));
        }

        // Clearing the flag tells the queue loop to stop. join waits at most two seconds, and
        // isAlive then shows whether the thread actually ended.
        queuing.setQueuing(false);
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
