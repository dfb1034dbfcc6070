/*
 * Shared Robolectric harness for the SDK tests. startSdk starts the backend and initialises
 * WalletSdk before every test, and signUpAndIn and signUpWithPin create fresh accounts. await and
 * errorCode turn callback-style calls into blocking ones by pumping the main looper through
 * Answer.waitFor. type and secret tap digits on a PIN pad to obtain PinSecret objects the way a
 * host app would. A test must run a sign-up helper before calls that act on the signed-in user.
 */
package com.syverio.wallet.service;

import android.os.Looper;
import android.widget.TextView;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.auth.Auth;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.impl.AuthImpl;
import com.syverio.wallet.service.auth.results.SetupPinCodeResult;
import com.syverio.wallet.service.auth.results.SignInResult;
import com.syverio.wallet.service.auth.results.SignUpResult;
import com.syverio.wallet.service.view.NumericPinCodeInputView;
import com.syverio.wallet.standin.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a host app does, against the backend stand-in: the stand-in starts once for the
 * JVM, and WalletSdk is configured with its address once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String PASSWORD = "s3cret-Pass";
    /**
     * A six-digit PIN; its strength level and digits are relied on by PinPadTest.
     */
    protected static final String PIN = "135790";
    /**
     * Static, so it counts across all tests in the JVM. Together with nanoTime it keeps account
     * names unique.
     */
    private static final AtomicInteger accounts = new AtomicInteger();

    protected Backend backend;
    protected Auth auth;

    @Before
    public void startSdk() throws Exception {
        // Runs before every test. Re-initialising is harmless, since sdkSetup shows that a later
        // init keeps the first configuration.
        backend = Backend.start();
        WalletSdk.init(RuntimeEnvironment.getApplication(), new WalletSdk.Configuration(backend.url(), "test"));
        auth = AuthImpl.getInstance();
    }

    /** Signs a new account up and in; returns its name. */
    protected String signUpAndIn() throws Throwable {
        // For example "user3-<nanoTime>@example.com" is the third account created in this JVM.
        String account = "user" + accounts.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
        await((Callback<SignUpResult> c) -> auth.signUp(account, PASSWORD, c));
        // Signing in right away makes this account the current user for every call that follows.
        await((Callback<SignInResult> c) -> auth.signIn(account, PASSWORD, c));
        return account;
    }

    /** Signs a new account up and in and sets its PIN to PIN. */
    protected String signUpWithPin() throws Throwable {
        String account = signUpAndIn();
        // The PIN is set on the account that is now signed in.
        await((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(PIN, c));
        return account;
    }

    /** The answer of one SDK call, filled on the main thread. */
    protected static final class Answer<T> implements Callback<T> {
        /**
         * volatile because the callback may run on another thread while waitFor polls from the
         * test thread.
         */
        volatile boolean done;
        volatile T result;
        volatile Throwable error;

        @Override
        public void onResult(T result) {
            this.result = result;
            // done is written after result, so a reader that sees done true also sees the result.
            done = true;
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
            done = true;
        }

        /** Runs the main looper until the callback has answered. */
        public Answer<T> waitFor() throws InterruptedException {
            // A 30-second budget. Each round idles the main looper, where answers are delivered,
            // then sleeps 5 ms so background work can progress.
            long end = System.currentTimeMillis() + 30000;
            while (!done) {
                shadowOf(Looper.getMainLooper()).idle();
                // Checked right after idling, so a call answered in this round returns without
                // sleeping.
                if (done) {
                    break;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which ends the loop and the test.
                    fail("No answer within 30 s");
                }
                Thread.sleep(5);
            }
            return this;
        }
    }

    /** Makes the call and returns its result, or throws the error it answered with. */
    protected static <T> T await(Consumer<Callback<T>> call) throws Throwable {
        Answer<T> answer = new Answer<>();
        // Starts the SDK call with the Answer as its callback.
        call.accept(answer);
        answer.waitFor();
        if (answer.error != null) {
            // The error is rethrown unchanged, so a test fails with the SDK's own exception and
            // stack.
            throw answer.error;
        }
        return answer.result;
    }

    /** Makes the call, which must fail, and returns the code of its error. */
    protected static <T> int errorCode(Consumer<Callback<T>> call) throws Throwable {
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        answer.waitFor();
        // Fails both when the call succeeded and when it answered with some other Throwable; only
        // after this check is the cast to Error sound.
        assertTrue("expected an error, got " + answer.result, answer.error instanceof Error);
        return ((Error) answer.error).getCode();
    }

    /** Taps the digit keys that show the given digits. */
    protected static void type(NumericPinCodeInputView pad, String digits) {
        // Each digit is matched against the key that shows it, so any key order works. A digit
        // that no key shows is silently skipped.
        for (char digit : digits.toCharArray()) {
            // Only children 0 to 9 are digit keys; index 10 deletes.
            for (int i = 0; i < 10; i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
    }

    /** A PinSecret as a host app gets it: the PIN tapped on a pad, then submit. */
    protected static PinSecret secret(String pin) {
        // A new pad is made for every call, so each secret comes from its own pad.
        NumericPinCodeInputView pad = new NumericPinCodeInputView(RuntimeEnvironment.getApplication());
        type(pad, pin);
        return pad.submit();
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
