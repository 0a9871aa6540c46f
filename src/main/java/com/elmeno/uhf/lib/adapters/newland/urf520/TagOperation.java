package com.elmeno.uhf.lib.adapters.newland.urf520;

/** Argument values of the URF520 lock command. */
public class TagOperation {
    public enum LockOperator {LOCK, UNLOCK, LOCK_PEM}

    public enum MemoryAreaLock {KILL_PWD, ACCESS_PWD, EPC, TID, USER}
}
