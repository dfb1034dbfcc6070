/*
 * Plain holder for one long array, walletIds, which stays null until assigned.
 */
package com.syverio.wallet.service.impl.remote;

public class WalletConnectSyncResponse {
    public long[] walletIds;
}
