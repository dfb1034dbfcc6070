/*
 * Runs each auth flow end to end on a freshly created account, using the SdkTestBase helpers. Each
 * test drives one flow through await or errorCode, then checks the outcome by reading user state
 * or validating a PIN. Account names carry nanoTime so tests do not trip over accounts left on the
 * backend by earlier tests. Failing calls are checked only by their numeric error code; passing
 * calls just must not throw. NEW_PIN is public because PinPadTest reuses it.
 */
package com.syverio.wallet.service;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.BackupChallenge;
import com.syverio.wallet.service.auth.SignInState;
import com.syverio.wallet.service.auth.SignInStateListener;
import com.syverio.wallet.service.auth.UserState;
import com.syverio.wallet.service.auth.results.ChangePinCodeResult;
import com.syverio.wallet.service.auth.results.CheckKycSettingResult;
import com.syverio.wallet.service.auth.results.CreateKycResult;
import com.syverio.wallet.service.auth.results.ForgotPinCodeResult;
import com.syverio.wallet.service.auth.results.GetApplicantStatusResult;
import com.syverio.wallet.service.auth.results.GetKycAccessTokenResult;
import com.syverio.wallet.service.auth.results.GetKycShareTokenResult;
import com.syverio.wallet.service.auth.results.GetRestoreQuestionsResult;
import com.syverio.wallet.service.auth.results.GetUserStateResult;
import com.syverio.wallet.service.auth.results.RecoverPinCodeResult;
import com.syverio.wallet.service.auth.results.RegisterPhoneNumberResult;
import com.syverio.wallet.service.auth.results.RegisterReferralCodeResult;
import com.syverio.wallet.service.auth.results.RestorePinCodeResult;
import com.syverio.wallet.service.auth.results.RevokeUserResult;
import com.syverio.wallet.service.auth.results.SearchUserResult;
import com.syverio.wallet.service.auth.results.SetPushDeviceTokenResult;
import com.syverio.wallet.service.auth.results.SetupBackupChallengeResult;
import com.syverio.wallet.service.auth.results.SetupPinCodeResult;
import com.syverio.wallet.service.auth.results.SignInResult;
import com.syverio.wallet.service.auth.results.SignUpResult;
import com.syverio.wallet.service.auth.results.UpdateRealNameResult;
import com.syverio.wallet.service.auth.results.ValidatePinCodeResult;
import com.syverio.wallet.service.auth.results.VerifyOtpResult;
import com.syverio.wallet.service.auth.results.VerifyRecoveryCodeResult;
import com.syverio.wallet.service.auth.results.VerifyRestoreQuestionsResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The account calls, each made as a host app makes it, against the stand-in. */
public class AccountJobsTest extends SdkTestBase {

    /**
     * A second six-digit PIN, distinct from PIN. Tests use it to show that the old PIN stops
     * validating after a change, restore or recovery.
     */
    public static final String NEW_PIN = "864213";

    /**
     * Builds a question and answer pair for the backup-challenge calls by setting the public
     * fields directly.
     */
    public static BackupChallenge challenge(String question, String answer) {
        BackupChallenge c = new BackupChallenge();
        c.question = question;
        c.answer = answer;
        return c;
    }

    /**
     * Three fixed challenges. backupQuestions sets them and then expects getRestoreQuestions to
     * return their questions in the same Q1, Q2, Q3 order.
     */
    public static final BackupChallenge Q1 = challenge("First pet?", "Rex");
    public static final BackupChallenge Q2 = challenge("First school?", "Elm Street");
    public static final BackupChallenge Q3 = challenge("Favourite city?", "Lisbon");

    /**
     * Returns only the pass flag. A wrong PIN must answer with pass false rather than an error,
     * because await would rethrow an error and end the test.
     */
    private boolean validate(String pin) throws Throwable {
        return AccountJobsTest.<ValidatePinCodeResult>await(c -> auth.validatePinCode(pin, c)).pass;
    }

    /**
     * The explicit type witness is needed: .userState is read straight off the call, so the
     * compiler has no target type from which to infer T.
     */
    private UserState userState() throws Throwable {
        return AccountJobsTest.<GetUserStateResult>await(c -> auth.getUserState(c)).userState;
    }

    @Test
    public void sdkSetup() {
        // startSdk already initialised the SDK with the backend's url, so the configuration read
        // here points there.
        WalletSdk.Configuration cfg = WalletSdk.getConfiguration();
        assertEquals(backend.url(), cfg.endPoint);
        // A second init with another endpoint must leave the very same Configuration object in
        // place. This shows that only the first init takes effect.
        WalletSdk.init(RuntimeEnvironment.getApplication(), new WalletSdk.Configuration("http://other/", "x"));
        assertSame(cfg, WalletSdk.getConfiguration());
        // getContext must hand back the application context itself, not an activity or some other
        // wrapper.
        assertSame(WalletSdk.getContext(), WalletSdk.getContext().getApplicationContext());
        // The info map holds strings only, which is why VERSION_CODE is compared after
        // String.valueOf.
        Map<String, String> info = WalletSdk.getSDKInfo();
        assertEquals(BuildConfig.VERSION_NAME, info.get("VERSION_NAME"));
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), info.get("VERSION_CODE"));
        assertEquals(BuildConfig.BUILD_TYPE, info.get("BUILD_TYPE"));
    }

    @Test
    public void signUp() throws Throwable {
        // nanoTime makes the address unique per run, so the first sign-up never meets an existing
        // account.
        String account = "signup-" + System.nanoTime() + "@example.com";
        await((Callback<SignUpResult> c) -> auth.signUp(account, PASSWORD, c));
        // Signs up a second account ("p" plus the first address) through the overload that takes
        // extra parameters. Its language option is read back after signing in.
        await((Callback<SignUpResult> c) -> auth.signUp("p" + account, PASSWORD,
                Collections.singletonMap("language", "de"), c));
        // Signing up the same account again fails with code 102, even with a different password.
        assertEquals(102, errorCode((Callback<SignUpResult> c) -> auth.signUp(account, "other", c)));
        // Signs into the "p" account, because userState() reads whichever user is signed in.
        await((Callback<SignInResult> c) -> auth.signIn("p" + account, PASSWORD, c));
        assertEquals("de", userState().language);
    }

    @Test
    public void signInOutAndState() throws Throwable {
        String account = signUpAndIn();
        // The method reference records every state the listener hears, in order.
        List<SignInState> heard = new ArrayList<>();
        SignInStateListener listener = heard::add;
        auth.addSignInStateListener(listener);
        try {
            // signOut answers at once: the state reads SIGNED_OUT right after it returns, with no
            // looper idling.
            auth.signOut();
            assertEquals(SignInState.SIGNED_OUT, auth.getSignInState());
            await((Callback<SignInResult> c) -> auth.signIn(account, PASSWORD,
                    Collections.singletonMap("device", "test"), c));
            assertEquals(SignInState.SIGNED_IN, auth.getSignInState());
            assertEquals(account, userState().email);
        } finally {
            // Removing the listener in finally ensures a failed assertion cannot leave it
            // registered.
            auth.removeSignInStateListener(listener);
        }
        // Exactly two transitions are heard. The listener was registered while already signed in,
        // so it is not told about the state it joined in.
        assertEquals(List.of(SignInState.SIGNED_OUT, SignInState.SIGNED_IN), heard);
        // After removal, a further sign-out must not reach the listener, so the list stays
        // unchanged.
        auth.signOut();
        assertEquals(List.of(SignInState.SIGNED_OUT, SignInState.SIGNED_IN), heard);
    }

    @Test
    public void userStateAfterPinSetup() throws Throwable {
        String account = signUpWithPin();
        // A fresh account that only has a PIN: the PIN flag is set, no security questions are set,
        // skipSmsVerify is true and a referral code has been issued.
        UserState state = userState();
        assertEquals(account, state.email);
        assertTrue(state.setPin);
        assertFalse(state.setSecurityQuestions);
        assertTrue(state.skipSmsVerify);
        assertNotNull(state.userReferralCode);
    }

    @Test
    public void setupPin() throws Throwable {
        signUpAndIn();
        // Sets the PIN with a plain String. Success alone does not show the PIN was stored, so the
        // test validates it next.
        await((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(PIN, c));
        // The backend rotated the pin token: the next PIN request goes out with the new one.
        assertTrue(validate(PIN));
        assertTrue(userState().setPin);
    }

    @Test
    public void changePin() throws Throwable {
        signUpWithPin();
        // A five-digit new PIN is refused with code -3. The old PIN stays in force, as the next
        // call, which passes PIN as the old one, shows.
        assertEquals(-3, errorCode((Callback<ChangePinCodeResult> c) -> auth.changePinCode(PIN, "12345", c)));
        await((Callback<ChangePinCodeResult> c) -> auth.changePinCode(PIN, NEW_PIN, c));
        // After the change only NEW_PIN validates, and the old PIN gets pass false.
        assertTrue(validate(NEW_PIN));
        assertFalse(validate(PIN));
    }

    @Test
    public void validatePin() throws Throwable {
        signUpWithPin();
        // Only the PIN that was set passes; any other six digits get pass false.
        assertTrue(validate(PIN));
        assertFalse(validate(NEW_PIN));
    }

    @Test
    public void backupQuestions() throws Throwable {
        signUpWithPin();
        // Setting the questions takes the current PIN together with all three challenges.
        await((Callback<SetupBackupChallengeResult> c) -> auth.setupBackupChallenge(PIN, Q1, Q2, Q3, c));
        GetRestoreQuestionsResult questions = await(c -> auth.getRestoreQuestions(c));
        assertEquals(List.of(Q1.question, Q2.question, Q3.question),
                List.of(questions.question1, questions.question2, questions.question3));
        // The answers are first verified, then given again to restorePinCode. That call sets
        // NEW_PIN without needing the old PIN.
        await((Callback<VerifyRestoreQuestionsResult> c) -> auth.verifyRestoreQuestions(Q1, Q2, Q3, c));
        await((Callback<RestorePinCodeResult> c) -> auth.restorePinCode(NEW_PIN, Q1, Q2, Q3, c));
        assertTrue(validate(NEW_PIN));
        // Setting the questions also flips setSecurityQuestions in the user state.
        assertTrue(userState().setSecurityQuestions);
    }

    @Test
    public void forgotPin() throws Throwable {
        signUpWithPin();
        // handleNum is expected to be 1, and a recovery code goes out by SMS. The test reads that
        // SMS back from the backend.
        assertEquals(1, AccountJobsTest.<ForgotPinCodeResult>await(c -> auth.forgotPinCode(c)).handleNum);
        String code = backend.lastSms();
        // The same code is used both to verify and then to recover, so verifying must not use it
        // up.
        await((Callback<VerifyRecoveryCodeResult> c) -> auth.verifyRecoveryCode(code, c));
        await((Callback<RecoverPinCodeResult> c) -> auth.recoverPinCode(NEW_PIN, code, c));
        assertTrue(validate(NEW_PIN));
    }

    @Test
    public void kyc() throws Throwable {
        signUpAndIn();
        // No applicant yet: the backend's error gives null.
        assertNull(auth.getKycAccessTokenSync());
        // Before createKyc the setting check reports false; after it, true.
        assertFalse(AccountJobsTest.<CheckKycSettingResult>await(c -> auth.checkKycSetting(c)).result);
        await((Callback<CreateKycResult> c) -> auth.createKyc("basic-kyc", c));
        assertTrue(AccountJobsTest.<CheckKycSettingResult>await(c -> auth.checkKycSetting(c)).result);
        // The access token names the flow given to createKyc. The sync variant must return the
        // same token string.
        GetKycAccessTokenResult access = await(c -> auth.getKycAccessToken(c));
        assertEquals("basic-kyc", access.flowName);
        assertEquals(access.token, auth.getKycAccessTokenSync().token);
        // The share token only has to be non-empty.
        assertFalse(AccountJobsTest.<GetKycShareTokenResult>await(c -> auth.getKycShareToken(c)).token.isEmpty());
        // For this new applicant the backend reports a completed review with the answer RED.
        GetApplicantStatusResult status = await(c -> auth.getApplicantStatus(c));
        assertEquals("completed", status.reviewStatus);
        assertEquals("RED", status.reviewResult.reviewAnswer);
    }

    @Test
    public void realNameAndSearch() throws Throwable {
        signUpAndIn();
        // nanoTime makes the name unique, so the search below must find exactly one match.
        String name = "Ada " + System.nanoTime();
        await((Callback<UpdateRealNameResult> c) -> auth.updateRealName(name, c));
        String code = userState().userReferralCode;
        // substring(4) drops "Ada ", so the search uses only the number part: "Ada 123" becomes
        // "123". A partial name must therefore match.
        SearchUserResult found = await(c -> auth.searchUser(name.substring(4), c));
        assertEquals(1, found.infos.length);
        assertEquals(name, found.infos[0].realName);
        // The match carries the referral code of the signed-in user, read before the search.
        assertEquals(code, found.infos[0].referralCode);
    }

    @Test
    public void pushToken() throws Throwable {
        signUpAndIn();
        // Only a non-null answer is required.
        assertNotNull(await((Callback<SetPushDeviceTokenResult> c) -> auth.setPushDeviceToken("fcm-token", c)));
    }

    @Test
    public void phoneAndOtp() throws Throwable {
        signUpAndIn();
        // Registration returns an action token and sends an OTP. smsVerified stays false until
        // verifyOtp is called with that token and the last SMS.
        RegisterPhoneNumberResult phone = await(c -> auth.registerPhoneNumber("912345678", "+351", System.currentTimeMillis(), c));
        assertFalse(userState().smsVerified);
        await((Callback<VerifyOtpResult> c) -> auth.verifyOtp(phone.actionToken, backend.lastSms(), c));
        UserState state = userState();
        assertTrue(state.smsVerified);
        // Verification stores the phone and country code exactly as they were registered.
        assertEquals("912345678", state.phone);
        assertEquals("+351", state.countryCode);
    }

    @Test
    public void referralCode() throws Throwable {
        // Reads the first account's referral code. The next signUpAndIn signs a second account in,
        // which replaces the current user.
        signUpAndIn();
        String code = userState().userReferralCode;
        signUpAndIn();
        // The second account links the first account's code, which then shows as
        // linkUserReferralCode.
        await((Callback<RegisterReferralCodeResult> c) -> auth.registerReferralCode(code, c));
        assertEquals(code, userState().linkUserReferralCode);
    }

    @Test
    public void revokeUser() throws Throwable {
        // Both revoke overloads are covered: the one without a PIN for an account that has none,
        // and the one with PIN for an account that set it.
        String plain = signUpAndIn();
        await((Callback<RevokeUserResult> c) -> auth.revokeUser(c));
        String withPin = signUpWithPin();
        await((Callback<RevokeUserResult> c) -> auth.revokeUser(PIN, c));
        // Afterwards neither account can sign in: each attempt fails with code 197.
        for (String account : new String[]{plain, withPin}) {
            assertEquals(197, errorCode((Callback<SignInResult> c) -> auth.signIn(account, PASSWORD, c)));
        }
    }

    // A PIN-setup rule that needs the test base's Answer: one setup in flight at a time.
    @Test
    public void concurrentPinSetupIsRefused() throws Throwable {
        signUpAndIn();
        // The first setup is started but not awaited, so it is still in flight when the second
        // call is made.
        Answer<SetupPinCodeResult> first = new Answer<>();
        auth.setupPinCode(PIN, first);
        // errorCode pumps the main looper while it waits, which may also complete the first call.
        // Its answer is only read afterwards.
        assertEquals(-4, errorCode((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(NEW_PIN, c)));
        // The first setup still succeeds even though the second was refused.
        assertNull(first.waitFor().error);
        // The lock is free again: the next setup reaches the backend, which has a PIN already.
        assertEquals(112, errorCode((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(NEW_PIN, c)));
        // The PIN from the first setup stays in force.
        assertTrue(validate(PIN));
    }
}
