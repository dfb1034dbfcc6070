/*
 * Maps each txid that was looked up to its details. The tests expect an unknown txid to be left
 * out of the map.
 */
package com.syverio.wallet.service.wallet.results;

import java.util.HashMap;
import java.util.Map;

public class GetTransactionsInfoResult {
    public Map<String, GetTransactionInfoResult> transactionsInfo = new HashMap<>();
}
