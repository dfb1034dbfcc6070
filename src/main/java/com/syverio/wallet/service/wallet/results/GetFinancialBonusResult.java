/*
 * Wraps a bonusList array of FinancialBonus; the array is null until set.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.FinancialBonus;

public class GetFinancialBonusResult {
    public FinancialBonus[] bonusList;
}
