/*
 * Holds a broadcast's state string and txid. The tests expect the state "pending".
 */
package com.syverio.wallet.service.wallet.results;

public class SendSignedTxResult {
    public String state;
    public String txid;
}
