/*
 * Plain record of one tender transaction with a rawJson String alongside createTime, currency,
 * quantity and status fields.
 */
package com.syverio.wallet.service.wallet;

public class TenderTransactionItem {
    public String transactionId;
    public String rawJson;
    public long createTime;
    public String inCurrecny;
    public String inQuantity;
    public String outCurrecny;
    public String outQuantity;
    public String status;
}
