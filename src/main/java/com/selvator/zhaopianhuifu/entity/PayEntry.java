/*
 * The success flag is set once in the constructor and is only read afterwards.
 */
package com.selvator.zhaopianhuifu.entity;

/**
 * Outcome of a recovery.
 */
public class PayEntry {

    private final boolean success;

    public PayEntry(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
