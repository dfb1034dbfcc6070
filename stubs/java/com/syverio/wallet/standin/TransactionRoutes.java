/*
 * Part of the wallet backend stand-in (see Backend).
 */
package com.syverio.wallet.standin;

final class TransactionRoutes {

    private TransactionRoutes() {
    }

    static void register(Backend b) {
    }
}
