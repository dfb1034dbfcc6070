/*
 * Decrypts the PINs held by PinSecretImpl objects through PinCrypto, either to compare two secrets
 * or to hand one PIN to a call. Afterwards it re-encrypts or wipes each secret.
 */
package com.syverio.wallet.service.auth.impl;

import android.util.Log;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.util.SyverioLog;
import com.syverio.wallet.service.util.MainThread;

public class PinSecretHelper {
    static boolean comparePins(PinSecretImpl secret0, PinSecretImpl secret1) {
        if (secret0 == null)
            return false;
        if (secret1 == null)
            return false;

        String pin0 = PinCrypto.getInstance().decrypt(secret0.getPin());
        String pin1 = PinCrypto.getInstance().decrypt(secret1.getPin());

        if (pin0 == null || pin1 == null) {
            return false;
        }

        // Both secrets get a fresh encrypted value, and setPin clears their retained flag.
        secret0.setPin(PinCrypto.getInstance().encrypt(pin0));
        secret1.setPin(PinCrypto.getInstance().encrypt(pin1));
        return pin0.equals(pin1);
    }

    static String getPinCode(PinSecretImpl secret, Callback callback) {
        if (secret == null) {
            SyverioLog.error("PinSecretHelper", "Null PinSecret");
            // The error goes to the callback through MainThread.postError and null is returned, so
            // callers must stop on null.
            MainThread.postError(callback, ErrorCodes.invalidPinSecretError);
            return null;
        }
        String pin = PinCrypto.getInstance().decrypt(secret.getPin());

        if (pin == null){
            SyverioLog.error("PinSecretHelper", "getPinCode failed");
            MainThread.postError(callback, ErrorCodes.invalidPinSecretError);
            secret.wipe();
            return null;
        }

        // A secret is single-use unless retain() was called. Re-encrypting clears the flag, so
        // each further use needs another retain().
        if (secret.isRetained()) {
            secret.setPin(PinCrypto.getInstance().encrypt(pin));
        } else {
            secret.wipe();
        }

        return pin;
    }

    static void warnPlaintextDeprecated() {
        Log.w(SyverioLog.TAG_PREFIX, "Pass PIN code in plaintext will be deprecated soon. Please use PinCodeInputView instead");
    }
}
