/*
 * Plain holder of token URI fields and an errorMessage; GetMultipleTokenUriResult maps these by
 * String.
 */
package com.syverio.wallet.service.wallet;

public class TokenUri {
    public String tokenUri;
    public String name;
    public String image;
    public String description;
    public String errorMessage;
}
