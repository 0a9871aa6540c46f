package com.zebra.rfid.api3;

/**
 * Thrown when the reader or the tag refuses or fails an operation.
 */
public class OperationFailureException extends Exception {
    public OperationFailureException(String message) {
        super(message);
    }
}
