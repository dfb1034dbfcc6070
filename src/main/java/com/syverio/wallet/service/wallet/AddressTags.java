/*
 * Plain holder for an address's list flags, tags, providers and score, with no logic or checks.
 */
package com.syverio.wallet.service.wallet;

import java.util.Map;

public class AddressTags {
    public boolean blackList;
    public boolean whiteList;
    public String[] tags;
    public Map<String, String> providers;
    public String provider;
    public int score;
}
