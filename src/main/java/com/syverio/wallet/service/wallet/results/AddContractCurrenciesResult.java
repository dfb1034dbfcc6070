/*
 * Splits outcomes into successResults of WalletIdStatus and failResults of CurrencyFailResult.
 */
package com.syverio.wallet.service.wallet.results;

public class AddContractCurrenciesResult {
    public WalletIdStatus[] successResults;
    public CurrencyFailResult[] failResults;
}
