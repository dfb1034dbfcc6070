/*
 * Explains a history item with a kind, a name and an isShowAmount flag.
 */
package com.syverio.wallet.service.impl.remote;

public class TransactionExplainInfo {
    public boolean isShowAmount;
    public String kind;
    public String name;
}
