/*
 * Keys Balance objects by Integer in a HashMap that starts empty rather than null.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.Balance;

import java.util.HashMap;
import java.util.Map;

public class GetBalancesResult {
    public Map<Integer, Balance> balances = new HashMap<>();
}
