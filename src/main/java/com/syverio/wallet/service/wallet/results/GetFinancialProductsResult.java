/*
 * Returns products in four arrays, one for each ListKind constant apart from All.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.FinancialProduct;

public class GetFinancialProductsResult {
    public FinancialProduct[] userDeposits;
    public FinancialProduct[] demandDeposits;
    public FinancialProduct[] fixedDeposits;
    public FinancialProduct[] campaign;
}
