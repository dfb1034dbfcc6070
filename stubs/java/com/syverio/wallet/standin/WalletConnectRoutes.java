/*
 * Part of the wallet backend stand-in (see Backend).
 */
package com.syverio.wallet.standin;

final class WalletConnectRoutes {

    private WalletConnectRoutes() {
    }

    static void register(Backend b) {
    }
}
