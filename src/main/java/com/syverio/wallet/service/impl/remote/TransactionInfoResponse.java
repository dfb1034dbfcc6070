/*
 * One transaction in detail: block number, confirmations and time, fee, result and success, amount
 * and parties, contract address and data, ABI method and arguments, replacement state, nonce and
 * preparingFee. It is also the value type of TransactionsInfoResponse.infos.
 */
package com.syverio.wallet.service.impl.remote;

public class TransactionInfoResponse {
    public long blockNumber;
    public long confirmBlocks;
    public long blockTimestamp;
    public String fee;
    public String result;
    public boolean success;
    public String amount;
    public String from;
    public String to;
    public String contractAddress;
    public String data;
    public String abiMethod;
    public String[] abiArguments;
    public boolean replaceable;
    public boolean replaced;
    public String replaceTxid;
    public long nonce;
    public boolean preparingFee;
}
