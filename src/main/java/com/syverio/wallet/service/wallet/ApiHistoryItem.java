/*
 * Holds one API history record as public fields, with status kept as a plain int beside a nested
 * Status enum.
 */
package com.syverio.wallet.service.wallet;

public class ApiHistoryItem {
    /**
     * The status codes of a record are the ordinals, in this order: PENDING 0, DONE 1, FAILED 2,
     * CANCELLED 3.
     */
    public enum Status {
        PENDING,
        DONE,
        FAILED,
        CANCELLED
    }

    public long walletId;
    public String apiName;
    public long createTime;
    public String walletName;
    public long userId;
    public String userName;
    public String userEmail;
    public String txid;
    public String message;
    public String accessId;
    /**
     * An int rather than a Status; turning it into one needs Status.values()[status], which throws
     * for any code outside 0 to 3.
     */
    public int status;
    public long nonce;
    public String gasPrice;
    public String gasLimit;
    public String tokenAddress;
}
