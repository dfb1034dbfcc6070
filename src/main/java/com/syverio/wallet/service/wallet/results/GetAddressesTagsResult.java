/*
 * Maps each address String key to its AddressTags; the map is null until assigned.
 */
package com.syverio.wallet.service.wallet.results;

import com.syverio.wallet.service.wallet.AddressTags;

import java.util.Map;

public class GetAddressesTagsResult {
    public Map<String, AddressTags> addressTagMap;
}
