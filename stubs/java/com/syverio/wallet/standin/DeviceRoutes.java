/*
 * Part of the wallet backend stand-in (see Backend): action tokens, the biometric key and the
 * device paths of the SDK's WalletApi.
 */
package com.syverio.wallet.standin;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void register(Backend b) {
        // An action token that a biometric signature or an SMS code later confirms.
        b.get("v1/action-token", r -> {
            String actionToken = Backend.random(32);
            r.user.actionTokens.add(actionToken);
            return Backend.answer("actionToken", actionToken);
        });

        // The public key of the device's biometric key pair, as BiometricUtil.createKeys gives it;
        // checkBiometric verifies the signed action tokens of the ...Bio requests with it.
        b.post("v1/biometrics/pubkey", r -> {
            r.user.bioKey = Backend.publicKey(r.str("pubkey"));
            return null;
        });
        b.post("v1/device", r -> {
            r.user.deviceType = (int) r.num("deviceType");
            return null;
        });
    }
}
