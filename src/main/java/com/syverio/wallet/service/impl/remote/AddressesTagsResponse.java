/*
 * One Entry per address, each holding Tags: black and white list flags, tag strings, a provider
 * map and name, and an int score.
 */
package com.syverio.wallet.service.impl.remote;

import java.util.Map;

public class AddressesTagsResponse {
    public Entry[] entries;

    public static class Entry {
        public String address;
        public Tags tags;
    }

    public static class Tags {
        public boolean blackList;
        public boolean whiteList;
        public String[] tags;
        public Map<String, String> providers;
        public String provider;
        public int score;
    }
}
