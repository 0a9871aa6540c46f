package com.zebra.rfid.api3;

/**
 * The inventory side of an NGE reader; QueuingHostEvents keeps it but calls nothing on it.
 */
public class InventoryOperations {
}
