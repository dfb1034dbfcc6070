/*
 * Holds the wallet ids that a sync call reports, as a primitive long array.
 */
package com.syverio.wallet.service.wallet.results;

public class WalletConnectSyncResult {
    public long[] walletIds;
}
