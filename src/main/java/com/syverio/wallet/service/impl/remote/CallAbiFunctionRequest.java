/*
 * Shared body of the abi/transaction and abi/read endpoints; Args carries a method name, string
 * params, raw data, a target address and an amount.
 */
package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.impl.model.PinPayload;

public class CallAbiFunctionRequest {
    public String contractAddress;
    public long userId;
    public long currency;
    public Args args;
    public PinPayload pin;

    public static class Args {
        public String toAddress;
        public String amount;
        public String[] params;
        public String data;
        public String method;
    }
}
