/*
 * Holds a map from string keys to ChainInfo values, returned by one call.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.ChainInfo;

import java.util.Map;

public class WalletConnectGetSupportedChainResult {
    public Map<String, ChainInfo> chainMap;
}
