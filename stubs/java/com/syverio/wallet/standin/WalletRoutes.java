/*
 * Part of the wallet backend stand-in (see Backend).
 */
package com.syverio.wallet.standin;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Backend b) {
    }
}
