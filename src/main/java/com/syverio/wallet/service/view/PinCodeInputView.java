/*
 * Declares a PIN entry view that registers a length listener, sets and reads the length limit and
 * current length, submits the entry as a PinSecret or a plain string, clears, rates strength and
 * compares two secrets.
 */
package com.syverio.wallet.service.view;

import androidx.annotation.Nullable;

import com.syverio.wallet.service.auth.PinSecret;

public interface PinCodeInputView {

    void setOnPinCodeInputListener(OnPinCodeInputListener listener);

    void setKeepKey(boolean keepKey);

    void setMaxLength(int length);

    int getMaxLength();

    int getCurrentLength();

    /**
     * Submit PIN code.
     *
     * @return PIN code
     */
    @Nullable
    PinSecret submit();

    /**
     * Submit PIN code for multiple usage.
     *
     * @return PIN code
     */
    @Nullable
    PinSecret submitForMultiple();

    @Nullable
    String submitPlain();

    void clear();

    int getStrengthLevel(int orderNumber);

    boolean isSamePin(@Nullable PinSecret firstPinCode, @Nullable PinSecret secondPinCode);

    /**
     * Receives the entry's length through onChanged.
     */
    interface OnPinCodeInputListener {
        void onChanged(int length);
    }
}
