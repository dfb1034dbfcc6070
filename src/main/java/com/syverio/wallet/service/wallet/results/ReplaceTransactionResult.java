/*
 * Holds the txno and txid of a replacing transaction, which the tests pass on to the next
 * replacement.
 */
package com.syverio.wallet.service.wallet.results;

public class ReplaceTransactionResult {
    public String txno;
    public String txid;
}
