/*
 * Holds one order's product and order uuids, its FinancialProduct.Kind, and reward, deposit and
 * total amounts as Strings, early figures included.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.FinancialProduct;

public class GetFinancialOrderResult {
    public String productUuid;
    public String uuid;
    public FinancialProduct.Kind kind;
    public String userReward;
    public String userDeposit;
    public String userTotal;
    public String earlyReward;
    public String earlyTotal;
}
