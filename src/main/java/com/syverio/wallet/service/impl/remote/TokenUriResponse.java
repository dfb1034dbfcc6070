/*
 * One Item per token pair, holding the address, tokenId, an errorMessage string and a UriInfo with
 * image, token URI, name and description.
 */
package com.syverio.wallet.service.impl.remote;

public class TokenUriResponse {
    public Item[] items;

    public static class Item {
        public String tokenAddress;
        public String tokenId;
        public String errorMessage;
        public UriInfo uriInfo;
    }

    public static class UriInfo {
        public String image;
        public String tokenUri;
        public String name;
        public String description;
    }
}
