/*
 * One page of TenderTransactionItem entries with int start and total counters.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.TenderTransactionItem;

public class GetTenderTransactionsResult {
    public int start;
    public int total;
    public TenderTransactionItem[] items;
}
