/*
 * Every call wraps the same named preferences file, so all PrefStores made here see the same
 * values.
 */
package com.syverio.wallet.service.auth.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backs a PrefStore with the SharedPreferences of the application context.
 */
final class PrefsFactory {

    /**
     * Changing this name means reading from a new, empty file, so the stored session and device id
     * are no longer found.
     */
    private static final String PREFS_NAME = "syverio_wallet_service";

    static PrefStore create(Context context) {
        // The application context is used so the store does not keep an Activity that was passed
        // in alive.
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return new PrefStore() {
            @Override
            public long getLong(String key, long def) {
                return prefs.getLong(key, def);
            }

            @Override
            public String getString(String key, String def) {
                return prefs.getString(key, def);
            }

            @Override
            public void putLong(String key, long value) {
                // apply writes to disk asynchronously. A value read back at once is already seen
                // in memory but may not be on disk yet.
                prefs.edit().putLong(key, value).apply();
            }

            @Override
            public void putString(String key, String value) {
                prefs.edit().putString(key, value).apply();
            }
        };
    }

    private PrefsFactory() {
    }
}
