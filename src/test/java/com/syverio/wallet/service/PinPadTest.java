/*
 * Drives the NumericPinCodeInputView inflated from the example layout with simulated taps. It
 * checks the layout attributes and key geometry, the lengths reported to the listener, deletion,
 * plain and secret submission, and how secrets behave with keep-key off and on. Secrets taken from
 * the pad go straight into auth calls to show that they validate. strengthLevelRule pins
 * getStrengthLevel to a table of PINs.
 */
package com.syverio.wallet.service;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.example.R;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.results.SetupPinCodeResult;
import com.syverio.wallet.service.auth.results.ValidatePinCodeResult;
import com.syverio.wallet.service.view.NumericPinCodeInputView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The PIN pad of the example's layout, tapped as a user taps it. */
public class PinPadTest extends SdkTestBase {

    /** The pad of the example's layout, inflated in a running activity. */
    public static NumericPinCodeInputView inflatePad() {
        // setup() brings the activity to resumed. idle() then runs the work queued by
        // setContentView before the pad is looked up.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.example_activity);
        idle();
        return activity.findViewById(R.id.pin_pad);
    }

    @Test
    public void pinPadFromLayout() throws Throwable {
        signUpAndIn();
        NumericPinCodeInputView pad = inflatePad();
        // The layout's attributes: max length 6, fixed order, 8dp between the keys.
        assertEquals(6, pad.getMaxLength());
        // Eleven children: digit keys at indexes 0 to 9 and, as the click on child 10 below shows,
        // a delete key.
        assertEquals(11, pad.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(String.valueOf("1234567890".charAt(i)), ((TextView) pad.getChildAt(i)).getText().toString());
        }
        View first = pad.getChildAt(0);
        View second = pad.getChildAt(1);
        View below = pad.getChildAt(3);
        // Converts 8dp to pixels with the display density, rounded as layout rounds it; at density
        // 1.5 this is 12.
        int spacing = Math.round(8 * pad.getResources().getDisplayMetrics().density);
        assertEquals(spacing, second.getLeft() - first.getRight());
        assertEquals(spacing, below.getTop() - first.getBottom());
        // Equal side paddings keep the grid centred, to the pixel that halving rounds off.
        pad.setPadding(40, 0, 40, 0);
        idle();
        // The tolerance of 1 covers the pixel lost when the leftover width is halved.
        assertEquals(first.getLeft(), pad.getWidth() - pad.getChildAt(2).getRight(), 1);

        List<Integer> heard = new ArrayList<>();
        pad.setOnPinCodeInputListener(heard::add);
        // Seven taps against a six-digit maximum: the listener hears lengths 1 to 6, and the
        // seventh digit is dropped.
        type(pad, PIN + "1");
        assertEquals(List.of(1, 2, 3, 4, 5, 6), heard);
        // Child 10 deletes the last digit, leaving a length of 5.
        pad.getChildAt(10).performClick();
        assertEquals(5, pad.getCurrentLength());
        // PIN.substring(5) is "0", the sixth digit of "135790", which restores the full PIN.
        type(pad, PIN.substring(5));
        // "135790" scores 2 with argument 3, matching the first row of strengthLevelRule.
        assertEquals(2, pad.getStrengthLevel(3));
        // submitPlain returns the digits and empties the pad, so the listener's last report is
        // length 0.
        assertEquals(PIN, pad.submitPlain());
        assertEquals(0, pad.getCurrentLength());
        assertEquals(Integer.valueOf(0), heard.get(heard.size() - 1));

        // With keep-key off, the default, the secret of submitForMultiple holds until the next edit.
        type(pad, PIN);
        PinSecret single = pad.submitForMultiple();
        // A secret from a pad is accepted wherever a String PIN would be.
        await((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(single, c));

        // A PIN and its confirmation, then another PIN: each secret is compared by its digits.
        pad.setKeepKey(true);
        type(pad, PIN);
        PinSecret entered = pad.submitForMultiple();
        assertEquals(0, pad.getCurrentLength());
        type(pad, AccountJobsTest.NEW_PIN);
        PinSecret other = pad.submitForMultiple();
        type(pad, PIN);
        PinSecret confirmed = pad.submitForMultiple();
        // Secrets are compared by their digits, not by identity: two separate entries of PIN
        // match, while NEW_PIN does not.
        assertFalse(pad.isSamePin(entered, other));
        assertTrue(pad.isSamePin(entered, confirmed));
        // Both secrets still validate, which shows that keep-key leaves an earlier secret usable
        // after later submissions.
        assertTrue(SdkTestBase.<ValidatePinCodeResult>await(c -> auth.validatePinCode(entered, c)).pass);
        assertTrue(SdkTestBase.<ValidatePinCodeResult>await(c -> auth.validatePinCode(confirmed, c)).pass);

        // submit() keeps the digits; clear() drops them and the key of the last secret.
        type(pad, PIN);
        PinSecret dropped = pad.submit();
        // submit leaves all six digits on the pad, unlike the submitPlain and submitForMultiple
        // calls above.
        assertEquals(6, pad.getCurrentLength());
        pad.clear();
        assertEquals(0, pad.getCurrentLength());
        // Once clear has run, the secret is refused with code -5 instead of being sent.
        assertEquals(-5, errorCode((Callback<ValidatePinCodeResult> c) -> auth.validatePinCode(dropped, c)));
    }

    @Test
    public void strengthLevelRule() {
        NumericPinCodeInputView pad = inflatePad();
        // An empty pad scores 0.
        assertEquals(0, pad.getStrengthLevel(3));
        String[] pins = {"135790", "121212", "447788", "198765", "500012", "123580"};
        int[] levels = {2, 1, 1, 0, 0, 0};
        for (int i = 0; i < pins.length; i++) {
            // clear is needed before each PIN, because type appends and the six-digit maximum
            // would drop the new digits.
            pad.clear();
            type(pad, pins[i]);
            assertEquals(pins[i], levels[i], pad.getStrengthLevel(3));
        }
        // The pad still holds "123580", which scores 0 with argument 3 but 2 with argument 4, so
        // the argument changes the outcome.
        assertEquals(2, pad.getStrengthLevel(4));
    }
}
