package com.syverio.wallet.service;

import android.content.Context;

import com.syverio.wallet.service.util.SyverioLog;

import java.util.HashMap;
import java.util.Map;

/**
 * WalletSdk is the entry point of wallet services.
 *
 * <ul>
 * <li>Construct instance by {@link #init(Context, Configuration)}</li>
 * <li>Be aware of {@link Configuration} need to be available before initializing instance</li>
 * <li>Leverage {@link Configuration} to specify endpoints</li>
 * </ul>
 */
public final class WalletSdk {
    /**
     * Set only by init; once it is non-null, later init calls do nothing. getConfiguration returns
     * null until init has run with a non-null cfg.
     */
    private static Configuration sConfig = null;
    private static Context sAppContext = null;

    /**
     * Endpoint and API code settings.
     */
    public static class Configuration {
        public final String endPoint;
        public final String apiCode;

        /**
         * Specify the endpoints.
         *
         * @param endpoint          Base endpoint for API.
         * @param apiCode API Code for your App
         */
        public Configuration(String endpoint, String apiCode) {
            this.endPoint = endpoint;
            this.apiCode = apiCode;
        }
    }

    /**
     * Returns the {@link Configuration} from {@link #init(Context, Configuration)}.
     * @return The {@link Configuration} from {@link #init(Context, Configuration)}.
     */
    public static Configuration getConfiguration() {
        return sConfig;
    }

    /**
     * Returns the context from {@link #init(Context, Configuration)}.
     * @return The context from {@link #init(Context, Configuration)}.
     */
    public static Context getContext() {
        return sAppContext;
    }

    /**
     * Configure. ONLY one instance permitted.
     * Call again will be ignored.
     *
     * @param context Context from any of activities.
     * @param cfg Configuration parameters.
     */
    public static void init(Context context, Configuration cfg) {
        // Only the first call with a non-null cfg takes effect. Calling init with a null cfg
        // leaves the SDK unconfigured, so a later call still applies.
        if (sConfig != null) {
            SyverioLog.warn(WalletSdk.class.getSimpleName(), "Ignore since already been configured");
            return;
        }
        sConfig = cfg;
        // Stores the application context rather than the one passed in, so a passed activity is
        // not held for the life of the process.
        sAppContext = context.getApplicationContext();
    }

    /**
     * Get current SDK information
     * @return A map contains the specified key set
     */
    public static Map<String, String> getSDKInfo() {
        Map<String, String> info = new HashMap<>();
        // The version code goes out as its decimal string, e.g. "1024940".
        info.put("VERSION_CODE", Integer.toString(BuildConfig.VERSION_CODE));
        info.put("VERSION_NAME", BuildConfig.VERSION_NAME);
        info.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
        info.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
        return info;
    }

    private WalletSdk() {
        // Hide default constructor
    }
}
