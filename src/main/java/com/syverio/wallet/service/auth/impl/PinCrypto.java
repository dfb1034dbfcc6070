/*
 * Each handle goes from encrypt to at most one decrypt or release. The key is made once per
 * singleton and is only read inside this object, so sealed content opens only within this process.
 */
package com.syverio.wallet.service.auth.impl;

import com.syverio.wallet.service.util.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory vault of entered PINs. encrypt seals a PIN with a key made for this process and
 * returns a random handle for it; decrypt opens the PIN of a handle once and forgets it, so a
 * handle that was read, released or never issued decrypts to null.
 */
final class PinCrypto {

    private static PinCrypto instance;

    private final byte[] key = new byte[32];
    private final Map<String, String> sealed = new HashMap<>();

    /**
     * Synchronized so that two first callers cannot create two instances with different keys,
     * where each instance would hold handles the other cannot open.
     */
    static synchronized PinCrypto getInstance() {
        if (instance == null) {
            instance = new PinCrypto();
        }
        return instance;
    }

    private PinCrypto() {
        new SecureRandom().nextBytes(key);
    }

    synchronized String encrypt(String pin) {
        // A new random handle per call, so the same PIN entered twice gets two independent
        // entries.
        String handle = CryptoUtil.randomString(32);
        sealed.put(handle, CryptoUtil.encryptAes(key, pin.getBytes(StandardCharsets.UTF_8)));
        return handle;
    }

    synchronized String decrypt(String handle) {
        // Using remove instead of get makes the read single-use: a second decrypt of the same
        // handle finds nothing.
        String content = sealed.remove(handle);
        if (content == null) {
            return null;
        }
        return new String(CryptoUtil.decryptAes(key, content), StandardCharsets.UTF_8);
    }

    synchronized void release(String handle) {
        sealed.remove(handle);
    }
}
