/*
 * Part of the wallet backend stand-in (see Backend).
 */
package com.syverio.wallet.standin;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void register(Backend b) {
    }
}
