/*
 * Stand-in for the NGE serial link to the reader peripheral (outside code: the transport library
 * and the peripheral). It carries frames both ways and queues the peripheral's host events; the
 * peripheral's end is deviceSend, deviceReceive and deviceEvent.
 */
package com.zebra.rfid.api3;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class API3TransportWrapper {
    private static final LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<>();
    private static final BlockingQueue<byte[]> toDevice = new LinkedBlockingQueue<>();
    private static final BlockingQueue<Map.Entry<Integer, String>> hostEvents = new LinkedBlockingQueue<>();
    private static volatile boolean connected;

    public static void Connect(String portName, int baudRate, String address) {
        connected = true;
    }

    public static boolean openPort() {
        connected = true;
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void Disconnect() {
        connected = false;
    }

    public static boolean ProgramBaudRate(int baudRate) {
        return connected;
    }

    public static boolean wakeUp() {
        return connected;
    }

    public static boolean writeData(byte[] data) {
        return connected && toDevice.offer(data.clone());
    }

    /**
     * Copies the next frame from the peripheral into buffer and returns its length, 0 when none
     * came within the timeout (ms; negative waits 1 s). What does not fit is read next time.
     */
    public static int ReadData(byte[] buffer, int timeout) {
        if (!connected) {
            return 0;
        }
        try {
            byte[] frame = toHost.poll(timeout < 0 ? 1000 : timeout, TimeUnit.MILLISECONDS);
            if (frame == null) {
                return 0;
            }
            int len = Math.min(frame.length, buffer.length);
            System.arraycopy(frame, 0, buffer, 0, len);
            if (len < frame.length) {
                toHost.offerFirst(java.util.Arrays.copyOfRange(frame, len, frame.length));
            }
            return len;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    /**
     * Waits up to 50 ms for a host event, then returns every event that has come as one batch
     * (type to data), or null when none came.
     */
    public static HashMap<Integer, String> queueEvents() {
        try {
            Map.Entry<Integer, String> event = hostEvents.poll(50, TimeUnit.MILLISECONDS);
            if (event == null) {
                return null;
            }
            HashMap<Integer, String> batch = new HashMap<>();
            do {
                batch.put(event.getKey(), event.getValue());
            } while ((event = hostEvents.poll()) != null);
            return batch;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** The peripheral sends a frame to the host. */
    public static void deviceSend(byte[] frame) {
        toHost.offer(frame.clone());
    }

    /** The peripheral takes the next frame the host wrote, or null after timeoutMs. */
    public static byte[] deviceReceive(long timeoutMs) throws InterruptedException {
        return toDevice.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The peripheral raises a host event (e.g. 9 trigger press, 10 release, 13 suspend). */
    public static void deviceEvent(int type, String data) {
        hostEvents.offer(new AbstractMap.SimpleEntry<>(type, data));
    }
}
