/*
 * Result holding a single uuid String and nothing else; null until set.
 */
package com.syverio.wallet.service.wallet.results;

public class AddTenderTransactionResult {
    public String uuid;
}
