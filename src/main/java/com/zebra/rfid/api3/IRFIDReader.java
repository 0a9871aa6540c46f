package com.zebra.rfid.api3;

/**
 * The reader the logger is told about (IRFIDLogger.setRFIDReader).
 */
public interface IRFIDReader {
}
