/*
 * One page of FinancialHistory orders with a products map keyed by String, the ListKind asked for,
 * and prevPage and nextPage strings.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.FinancialHistory;
import com.syverio.wallet.service.wallet.FinancialProduct;

import java.util.HashMap;

public class GetFinancialHistoryResult {
    public HashMap<String, FinancialProduct> products;
    public FinancialHistory[] histories;
    public FinancialProduct.ListKind kind;
    public String prevPage;
    public String nextPage;
}
