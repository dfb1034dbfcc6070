/*
 * Old and new PIN ciphers go in one nested change, with a salt only for the new PIN.
 */
package com.syverio.wallet.service.impl.model;

public class ChangePinCodeRequest {
    public PinChange change;

    public static class PinChange {
        public String newPinSalt;
        public String newPinCipher;
        public String oldPinCipher;
    }
}
