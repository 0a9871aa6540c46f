package com.zebra.rfid.api3;

/**
 * Thrown when a call is given arguments the reader cannot use.
 */
public class InvalidUsageException extends Exception {
    public InvalidUsageException(String message) {
        super(message);
    }
}
