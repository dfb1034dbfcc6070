/*
 * Drives the SDK through one chain of calls, where each call starts only from the previous call's
 * result: sign-up, then sign-in, then, once the pad holds a full PIN, PIN set-up, wallet creation
 * and the wallet list. Every callback is a Step. A Step runs its next lambda on success; on an
 * error it writes the error to the screen and the chain stops there. The output TextView is the
 * only state the steps share, and each step appends one or more lines to it.
 */
package com.syverio.wallet.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.service.WalletSdk;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.impl.AuthImpl;
import com.syverio.wallet.service.auth.results.SetupPinCodeResult;
import com.syverio.wallet.service.auth.results.SignInResult;
import com.syverio.wallet.service.auth.results.SignUpResult;
import com.syverio.wallet.service.view.NumericPinCodeInputView;
import com.syverio.wallet.service.wallet.Wallet;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.CreateWalletResult;
import com.syverio.wallet.service.wallet.results.GetWalletsResult;

/**
 * A host app's part: configures the SDK with the backend's address, signs a new account up and
 * in, takes a PIN from the pad in its layout, sets it, creates an ETH wallet and lists the
 * wallets, showing each result on screen.
 */
public class ExampleActivity extends FragmentActivity {

    /**
     * Intent extra that carries the backend endpoint. onCreate reads it and hands it to
     * WalletSdk.init, so a launch without the extra passes null into the configuration.
     */
    public static final String EXTRA_ENDPOINT = "endpoint";
    private static final String PASSWORD = "example-password";

    private TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        output = findViewById(R.id.output);
        NumericPinCodeInputView pad = findViewById(R.id.pin_pad);
        // The SDK is configured before this activity makes any account or wallet call.
        WalletSdk.init(this, new WalletSdk.Configuration(getIntent().getStringExtra(EXTRA_ENDPOINT), "example"));

        String account = "example-" + System.currentTimeMillis() + "@example.com";
        // Sign-in starts only inside sign-up's success step, and the PIN prompt appears only after
        // sign-in succeeds. An error at either step ends the chain with an Error line.
        AuthImpl.getInstance().signUp(account, PASSWORD, new Step<SignUpResult>(signedUp -> {
            show("Signed up " + account);
            AuthImpl.getInstance().signIn(account, PASSWORD, new Step<SignInResult>(signedIn ->
                    show("Signed in. Enter a PIN of " + pad.getMaxLength() + " digits.")));
        }));
        // Called with the number of digits entered so far. The PIN is submitted only when that
        // number reaches the pad's maximum length, so a shorter entry never reaches setPin.
        pad.setOnPinCodeInputListener(length -> {
            if (length == pad.getMaxLength()) {
                setPin(pad.submit());
            }
        });
    }

    /**
     * Runs PIN set-up, wallet creation and the wallet list in that order, each started from the
     * previous one's success, and passes the same secret to the first two.
     */
    private void setPin(PinSecret pin) {
        // Read twice: by setupPinCode and by createWallet.
        pin.retain();
        AuthImpl.getInstance().setupPinCode(pin, new Step<SetupPinCodeResult>(set -> {
            show("PIN set");
            // Starts only after set-up succeeds. The walletId of the result is shown, and then the
            // full list is fetched.
            Wallets.getInstance().createWallet(60, "", 0, "My wallet", pin, null, new Step<CreateWalletResult>(created -> {
                show("Wallet " + created.walletId + " created");
                Wallets.getInstance().getWallets(new Step<GetWalletsResult>(list -> {
                    show("Wallets:");
                    // Each wallet becomes one line of id, name, currency symbol and address. An
                    // empty list leaves "Wallets:" as the last line, which ExampleRun's final
                    // pattern never matches.
                    for (Wallet wallet : list.wallets) {
                        show(wallet.walletId + " " + wallet.name + " " + wallet.currencySymbol + " " + wallet.address);
                    }
                }));
            }));
        }));
    }

    /**
     * Appends and never replaces, so the screen keeps every step's line in order. ExampleRun
     * matches its patterns against this accumulated text.
     */
    private void show(String line) {
        output.append(line + "\n");
    }

    /**
     * The code to run with a call's result; each Step holds one such lambda.
     */
    private interface Next<T> {
        void run(T result);
    }

    /** Goes on with the next step, or shows the error that ended the call. */
    private class Step<T> implements Callback<T> {
        /**
         * Runs only from onResult. onError never calls it, so one failure stops every later step.
         */
        private final Next<T> next;

        Step(Next<T> next) {
            this.next = next;
        }

        @Override
        public void onResult(T result) {
            next.run(result);
        }

        @Override
        public void onError(Throwable error) {
            // Only the message is shown. ExampleRun's waitFor ends its wait as soon as the word
            // Error appears in this line.
            show("Error: " + error.getMessage());
        }
    }
}
