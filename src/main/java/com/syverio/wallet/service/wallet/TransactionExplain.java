/*
 * Plain holder of isShowAmount, kind and name; Transaction.explain references one.
 */
package com.syverio.wallet.service.wallet;

public class TransactionExplain {
    public boolean isShowAmount;
    public String kind;
    public String name;
}
