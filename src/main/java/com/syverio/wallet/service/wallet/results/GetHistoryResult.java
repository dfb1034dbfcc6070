/*
 * One page of Transaction entries with int start and total counters.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Transaction;

public class GetHistoryResult {
    public int start;
    public int total;
    public Transaction[] transactions;
}
