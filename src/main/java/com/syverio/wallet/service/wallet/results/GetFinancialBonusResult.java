package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.FinancialBonus;

import java.util.List;

public class GetFinancialBonusResult {
    public FinancialBonus[] bonusList;
}
