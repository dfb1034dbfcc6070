/*
 * A single volatile flag, so a change made on one thread is seen by isLocked on the others.
 * Testing the flag and setting it are two separate calls.
 */
package com.syverio.wallet.service.auth.impl;

/**
 * Held while a PIN request is in flight, so a second one is refused instead of racing the pin
 * token.
 */
final class PinLockManager {

    private static volatile boolean locked = false;

    static void lock() {
        locked = true;
    }

    static void unlock() {
        locked = false;
    }

    static boolean isLocked() {
        return locked;
    }

    private PinLockManager() {
    }
}
