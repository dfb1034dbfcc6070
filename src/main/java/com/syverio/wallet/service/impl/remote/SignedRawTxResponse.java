/*
 * Returns a signedTx string plus a string-to-string map of signatures.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class SignedRawTxResponse {
    public String signedTx;
    public Map<String, String> signatures;
}
