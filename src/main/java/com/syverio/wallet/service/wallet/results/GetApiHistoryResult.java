/*
 * One page of ApiHistoryItem records with int start and total counters.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.ApiHistoryItem;

public class GetApiHistoryResult {
    public int start;
    public int total;
    public ApiHistoryItem[] apiHistoryItems;
}
