/*
 * Part of the wallet backend stand-in (see Backend): action tokens, the biometric key and the
 * device paths of the SDK's WalletApi.
 */
package com.syverio.wallet.standin;

import com.google.gson.JsonObject;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void register(Backend b) {
        // An action token that a biometric signature or an SMS code later confirms.
        b.get("v1/action-token", r -> {
            String actionToken = Backend.random(32);
            r.user.actionTokens.add(actionToken);
            JsonObject answer = new JsonObject();
            answer.addProperty("actionToken", actionToken);
            return answer;
        });
    }
}
