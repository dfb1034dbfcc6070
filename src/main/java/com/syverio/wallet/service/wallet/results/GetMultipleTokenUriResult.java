/*
 * Maps String keys to TokenUri entries in a HashMap created empty at construction.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.TokenUri;

import java.util.HashMap;
import java.util.Map;

public class GetMultipleTokenUriResult {
    public Map<String, TokenUri> tokenUriMap = new HashMap<>();
}
