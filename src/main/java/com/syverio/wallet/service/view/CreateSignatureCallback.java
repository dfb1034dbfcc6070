/*
 * Splits the outcome of a signature request into two methods: success with the signature String,
 * failure with code, message and flag.
 */
package com.syverio.wallet.service.view;

import androidx.annotation.NonNull;

/**
 * Answer of a biometric signature: the Base64 signature, or the error code and message of the
 * prompt or the signing, with showSmsVerify true when the user dismissed the prompt.
 */
public interface CreateSignatureCallback {

    void onCreateSignatureSuccess(String signature);

    void onCreateSignatureFail(int errorCode, @NonNull CharSequence message, boolean showSmsVerify);
}
