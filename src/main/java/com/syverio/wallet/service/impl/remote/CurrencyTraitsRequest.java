package com.syverio.wallet.service.impl.remote;

import com.syverio.wallet.service.wallet.TokenUri;

public class CurrencyTraitsRequest {
    public long currency;
    public String contractAddress;
    public long tokenId;
    public String isTokenUri;
}
