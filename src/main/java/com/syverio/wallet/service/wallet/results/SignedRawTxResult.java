/*
 * Holds a signed transaction and a map of signatures that the tests read by wallet address.
 */
package com.syverio.wallet.service.wallet.results;

import java.util.Map;

public class SignedRawTxResult {
    public String signedTx;
    public Map<String, String> signatures;
}
