/*
 * Defines shared Error constants for SDK-level failures and turns an HTTP error body into an
 * Error. parseError reads the body as JSON with message, code and detail fields and adjusts a few
 * codes. It falls back to a code -1 error naming the HTTP status and raw body when the body is
 * empty, unreadable or carries neither message nor code.
 */
package com.syverio.wallet.service.auth.impl;

import android.text.TextUtils;
import android.util.Log;

import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.util.SyverioLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

/**
 * This is for some WalletService-level errors
 */
final class ErrorCodes {

    /**
     * These are shared instances. The LTC and BCH pairs each share one code and differ only by
     * message.
     */
    static final Error unknownError = new ApiErrorImpl("Unknown", -1);
    static final Error notSignedInError = new ApiErrorImpl("Not signed in", -2);
    static final Error invalidPinError = new ApiErrorImpl("Invalid PIN code", -3);
    static final Error concurrentExecutionError = new ApiErrorImpl("Concurrent execution",-4);
    static final Error invalidPinSecretError = new ApiErrorImpl("Invalid PIN secret", -5);
    static final Error ltcFeeError = new ApiErrorImpl("LTC is not enough to pay for transaction fee", 10937);
    static final Error ltcUtxoFeeError = new ApiErrorImpl("LTC UTXOs is not enough to pay for transaction fee", 10937);
    static final Error bchFeeError = new ApiErrorImpl("BCH is not enough to pay for transaction fee", 10939);
    static final Error bchUtxoFeeError = new ApiErrorImpl("BCH UTXOs is not enough to pay for transaction fee", 10939);
    static final public Error biometricUnsupportedError = new ApiErrorImpl("Biometric unsupport", -6);
    static final public Error searchKeywordTooShortError = new ApiErrorImpl("The keyword for search is too short", 195);
    static final public Error inputTooLongError = new ApiErrorImpl("The input string is too long", 196);
    static final public Error accountRevokedError = new ApiErrorImpl("Account is revoked", 197);

    public static Error parseError(String bodyString, int httpCode) {
        try {

            if (!TextUtils.isEmpty(bodyString)) {

                Gson gson = new GsonBuilder().create();
                ErrorResponse errRsp = gson.fromJson(bodyString, ErrorResponse.class);
                // A body of {} parses to a null message and code 0, so it goes to the fallback:
                // status 500 gives "Unknown (500) <{}>" with code -1.
                if (errRsp != null && (!TextUtils.isEmpty(errRsp.message) || errRsp.code != 0)) { // != {}
                    switch (errRsp.code) {
                        case 0:
                            // A body with a message and code 0 keeps its message but gets code -1.
                            errRsp.code = -1;
                            break;
                        case -1:
                            // A -1 whose message contains "insufficient fund" is returned with
                            // code 801, and its detail is dropped.
                            if (errRsp.message != null && errRsp.message.contains("insufficient fund"))
                                return new ApiErrorImpl(errRsp.message, 801);
                            break;
                        case 197:
                            // 197 maps to the shared accountRevokedError, discarding the server's
                            // message and detail.
                            return accountRevokedError;
                        default:
                            break;
                    }
                    return new ApiErrorImpl(errRsp.message, errRsp.code, errRsp.detail);
                }
            }
        } catch (Throwable t) {
            // Parse failures are logged with the body and fall through to the fallback instead of
            // propagating.
            Log.e(SyverioLog.TAG_PREFIX, "parseError failed: " + bodyString, t);
        }
        return new ApiErrorImpl(String.format(Locale.ENGLISH,"Unknown (%d) <%s>", httpCode, bodyString), -1);
    }
}
