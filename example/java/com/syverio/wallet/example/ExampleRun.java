/*
 * Runs ExampleActivity under Robolectric against a local Backend, whose url is passed in as the
 * endpoint extra, and then acts as the user. It waits for the PIN prompt, clicks the pad's keys
 * for 246810, and waits for the wallet list. Every wait polls the screen text while idling the
 * main looper, because the SDK posts its callbacks to the main thread.
 */
package com.syverio.wallet.example;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syverio.wallet.service.view.NumericPinCodeInputView;
import com.syverio.wallet.standin.AndroidKeyStore;
import com.syverio.wallet.standin.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in, runs the example under Robolectric, enters a PIN on its pad as a
 * user would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The device's key store, for the SDK's biometric calls.
        if (Security.getProvider("AndroidKeyStore") == null) {
            // Added once per process; a provider that is already registered is left in place.
            Security.addProvider(new AndroidKeyStore());
        }
        Backend backend = Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_ENDPOINT, backend.url());
        // setup() takes the activity through onCreate, so sign-up has already been requested when
        // this returns.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        TextView output = activity.findViewById(R.id.output);
        NumericPinCodeInputView pad = activity.findViewById(R.id.pin_pad);

        waitFor(output, "Enter a PIN");
        // For each digit, every child whose label equals that digit is clicked, and a digit with
        // no matching key is skipped. Every child of the pad must be a TextView, or the cast
        // throws.
        for (char digit : "246810".toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
        // Needs at least one wallet line containing a non-space character after the header, so an
        // empty list waits until the time limit.
        waitFor(output, "Wallets:\n.*\\S\n");
        System.out.println("---- The example's screen ----\n" + output.getText());
    }

    private static void waitFor(TextView output, String regex) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Error is added to every pattern, so a failed step ends the wait at once rather than
        // after the 30-second limit.
        while (!java.util.regex.Pattern.compile(regex + "|Error").matcher(output.getText()).find()) {
            // Runs the tasks posted to the main looper; without it, no SDK result would reach the
            // text view.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The example did not get on:\n" + output.getText());
            }
            Thread.sleep(10);
        }
    }
}
