/*
 * Each read takes a default, which PrefsFactory's store returns when the key is absent. Each write
 * stores one value under its key.
 */
package com.syverio.wallet.service.auth.impl;

/**
 * The SDK's persistent key-value settings: the session and the device id.
 */
interface PrefStore {

    long getLong(String key, long def);

    String getString(String key, String def);

    void putLong(String key, long value);

    void putString(String key, String value);
}
