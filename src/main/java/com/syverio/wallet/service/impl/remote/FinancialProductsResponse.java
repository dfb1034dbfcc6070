/*
 * Products in four FinancialProductInfo arrays: user deposits, demand deposits, fixed deposits and
 * campaign entries.
 */
package com.syverio.wallet.service.impl.remote;

public class FinancialProductsResponse {
    public FinancialProductInfo[] userDeposits;
    public FinancialProductInfo[] demandDeposits;
    public FinancialProductInfo[] fixedDeposits;
    public FinancialProductInfo[] campaign;
}
