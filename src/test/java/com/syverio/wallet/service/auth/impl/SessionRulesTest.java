/*
 * Checks how AuthImpl's sign-in state reacts to backend error codes and local input checks, and
 * how PIN secrets are consumed. Tests sign up through SdkTestBase and may then start recording
 * with listen, so only transitions caused after that point land in heard. stopListening removes
 * the same listener instance after each test. Error codes are read with errorCode and successes
 * with await. Some tests go around the SDK, with a direct HTTP call or with a second AuthImpl
 * built over the same prefs.
 */
package com.syverio.wallet.service.auth.impl;

import com.syverio.wallet.service.AccountJobsTest;
import com.syverio.wallet.service.PinPadTest;
import com.syverio.wallet.service.SdkTestBase;
import com.syverio.wallet.service.WalletSdk;
import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.auth.BackupChallenge;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.SignInState;
import com.syverio.wallet.service.auth.SignInStateListener;
import com.syverio.wallet.service.auth.results.ChangePinCodeResult;
import com.syverio.wallet.service.auth.results.CreateKycResult;
import com.syverio.wallet.service.auth.results.ForgotPinCodeResult;
import com.syverio.wallet.service.auth.results.GetUserStateResult;
import com.syverio.wallet.service.auth.results.RecoverPinCodeResult;
import com.syverio.wallet.service.auth.results.RegisterPhoneNumberResult;
import com.syverio.wallet.service.auth.results.RestorePinCodeResult;
import com.syverio.wallet.service.auth.results.RevokeUserResult;
import com.syverio.wallet.service.auth.results.SearchUserResult;
import com.syverio.wallet.service.auth.results.SetupBackupChallengeResult;
import com.syverio.wallet.service.auth.results.SetupPinCodeResult;
import com.syverio.wallet.service.auth.results.SignInResult;
import com.syverio.wallet.service.auth.results.SignUpResult;
import com.syverio.wallet.service.auth.results.UpdateRealNameResult;
import com.syverio.wallet.service.auth.results.ValidatePinCodeResult;
import com.syverio.wallet.service.auth.results.VerifyOtpResult;
import com.syverio.wallet.service.auth.results.VerifyRestoreQuestionsResult;
import com.syverio.wallet.service.view.NumericPinCodeInputView;
import com.syverio.wallet.service.wallet.Wallets;
import com.syverio.wallet.service.wallet.results.GetWalletsResult;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The session, PIN and input rules that the account jobs rest on. */
public class SessionRulesTest extends SdkTestBase {

    /**
     * Backup questions and the second PIN are shared with AccountJobsTest, so both tests work with
     * the same answers.
     */
    private static final BackupChallenge Q1 = AccountJobsTest.Q1;
    private static final BackupChallenge Q2 = AccountJobsTest.Q2;
    private static final BackupChallenge Q3 = AccountJobsTest.Q3;
    private static final String NEW_PIN = AccountJobsTest.NEW_PIN;

    private final List<SignInState> heard = new ArrayList<>();
    /**
     * Kept as one field because removal needs the very instance that was added; a new method
     * reference each time would not match it.
     */
    private final SignInStateListener listener = heard::add;

    @After
    public void stopListening() {
        auth.removeSignInStateListener(listener);
    }

    private void listen() {
        auth.addSignInStateListener(listener);
    }

    /**
     * Returns the backend's pass flag instead of failing, so tests can assert which PIN is
     * current.
     */
    private boolean validate(String pin) throws Throwable {
        return SessionRulesTest.<ValidatePinCodeResult>await(c -> auth.validatePinCode(pin, c)).pass;
    }

    /**
     * getWallets serves as a probe whose error code shows what the session needs next.
     */
    private int walletsError() throws Throwable {
        return errorCode((Callback<GetWalletsResult> c) -> Wallets.getInstance().getWallets(c));
    }

    @Test
    public void wrongPasswordEndsTheOldSession() throws Throwable {
        String account = signUpAndIn();
        // The wrong password gets 101, and the earlier session is dropped rather than kept.
        assertEquals(101, errorCode((Callback<SignInResult> c) -> auth.signIn(account, "wrong", c)));
        assertEquals(SignInState.SIGNED_OUT, auth.getSignInState());
    }

    @Test
    public void restartRestoresTheSessionFromPrefs() throws Throwable {
        String account = signUpAndIn();
        auth.signOut();
        // An app's first process signs in; the next one builds its AuthImpl over the same prefs.
        AuthImpl first = new AuthImpl(PrefsFactory.create(WalletSdk.getContext()));
        await((Callback<SignInResult> c) -> first.signIn(account, PASSWORD, c));
        AuthImpl restarted = new AuthImpl(PrefsFactory.create(WalletSdk.getContext()));
        // A second instance over the same prefs reads back all four session values, so a session
        // survives a process restart.
        assertEquals(SignInState.SIGNED_IN, restarted.getSignInState());
        assertEquals(first.getUserId(), restarted.getUserId());
        assertEquals(first.getUserToken(), restarted.getUserToken());
        assertEquals(first.getK2appPub(), restarted.getK2appPub());
        assertEquals(first.getPinToken(), restarted.getPinToken());
        first.signOut();
        // After first.signOut a third instance finds no session, so signing out clears the stored
        // values too.
        assertEquals(SignInState.SIGNED_OUT, new AuthImpl(PrefsFactory.create(WalletSdk.getContext())).getSignInState());
    }

    @Test
    public void code500ExpiresTheSession() throws Throwable {
        String account = signUpAndIn();
        listen();
        // Signing in on another device ends this device's session at the backend.
        String body = "{\"account\":\"" + account + "\",\"password\":\"" + PASSWORD + "\"}";
        // The request goes straight to the backend with OkHttp, so the SDK under test is not told
        // about the second sign-in.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "v1/sign-in")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()) {
            assertEquals(200, response.code());
        }
        // The old token now gets 500, which moves the state to SESSION_EXPIRED; guarded calls such
        // as createKyc are then refused locally with -2.
        assertEquals(500, errorCode((Callback<GetUserStateResult> c) -> auth.getUserState(c)));
        assertEquals(SignInState.SESSION_EXPIRED, auth.getSignInState());
        assertEquals(-2, errorCode((Callback<CreateKycResult> c) -> auth.createKyc("basic", c)));
        // Signing in again, with the expired token still held, starts a new session.
        await((Callback<SignInResult> c) -> auth.signIn(account, PASSWORD, c));
        // Exactly two events arrive, the expiry and then the new sign-in.
        assertEquals(List.of(SignInState.SESSION_EXPIRED, SignInState.SIGNED_IN), heard);
    }

    @Test
    public void codes180And186AskForPhoneThenOtp() throws Throwable {
        // nanoTime keeps the account unique on a shared backend; the sms_verify extra at sign-up
        // leads to the 180 and 186 below.
        String account = "sms-" + System.nanoTime() + "@example.com";
        await((Callback<SignUpResult> c) -> auth.signUp(account, PASSWORD,
                Collections.singletonMap("sms_verify", "true"), c));
        await((Callback<SignInResult> c) -> auth.signIn(account, PASSWORD, c));
        listen();
        // 180 raises NEED_REGISTER_PHONE; after the phone is registered, 186 raises
        // NEED_VERIFY_OTP.
        assertEquals(180, walletsError());
        RegisterPhoneNumberResult phone = await(c -> auth.registerPhoneNumber("5550100", "+1", 0, c));
        assertEquals(186, walletsError());
        assertEquals(List.of(SignInState.NEED_REGISTER_PHONE, SignInState.NEED_VERIFY_OTP), heard);
        // These states reach listeners only, and getSignInState still reports SIGNED_IN.
        assertEquals(SignInState.SIGNED_IN, auth.getSignInState());
        // The OTP is the last SMS the backend sent, checked with the action token from the phone
        // registration; afterwards getWallets succeeds.
        await((Callback<VerifyOtpResult> c) -> auth.verifyOtp(phone.actionToken, backend.lastSms(), c));
        await((Callback<GetWalletsResult> c) -> Wallets.getInstance().getWallets(c));
    }

    @Test
    public void otherCode401InvalidatesTheSession() throws Throwable {
        signUpWithPin();
        await((Callback<RevokeUserResult> c) -> auth.revokeUser(PIN, c));
        listen();
        // 197 maps to accountRevokedError, which sets SESSION_INVALID and clears the user token to
        // the empty string.
        assertEquals(197, errorCode((Callback<GetUserStateResult> c) -> auth.getUserState(c)));
        assertEquals(SignInState.SESSION_INVALID, auth.getSignInState());
        assertEquals(List.of(SignInState.SESSION_INVALID), heard);
        assertEquals("", AuthImpl.getInstance().getUserToken());
    }

    @Test
    public void stalePinTokenInvalidatesTheSession() throws Throwable {
        signUpWithPin();
        listen();
        // A pin token the backend does not know makes validatePinCode fail with 10001, which
        // invalidates the session and clears the pin token.
        AuthImpl.getInstance().setPinToken("stale-pin-token");
        assertEquals(10001, errorCode((Callback<ValidatePinCodeResult> c) -> auth.validatePinCode(PIN, c)));
        assertEquals(SignInState.SESSION_INVALID, auth.getSignInState());
        assertEquals(List.of(SignInState.SESSION_INVALID), heard);
        assertEquals("", AuthImpl.getInstance().getPinToken());
    }

    @Test
    public void signedOutCallsAreRefused() throws Throwable {
        signUpAndIn();
        auth.signOut();
        listen();
        // -2 for a valid PIN but -3 for the three-digit one shows that the input check runs before
        // the sign-in check.
        assertEquals(-2, errorCode((Callback<SetupPinCodeResult> c) -> auth.setupPinCode(PIN, c)));
        assertEquals(-3, errorCode((Callback<SetupPinCodeResult> c) -> auth.setupPinCode("123", c)));
        assertEquals(-2, errorCode((Callback<SearchUserResult> c) -> auth.searchUser("ab", c)));
        assertEquals(-2, errorCode((Callback<RevokeUserResult> c) -> auth.revokeUser(c)));
        // A call with no guard reaches the backend without a token; a signed-out SDK reports no expiry.
        assertEquals(500, errorCode((Callback<GetUserStateResult> c) -> auth.getUserState(c)));
        assertEquals(SignInState.SIGNED_OUT, auth.getSignInState());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wrongBackupAnswersAreRefused() throws Throwable {
        signUpWithPin();
        await((Callback<SetupBackupChallengeResult> c) -> auth.setupBackupChallenge(PIN, Q1, Q2, Q3, c));
        // Same third question with a different answer.
        BackupChallenge wrong = AccountJobsTest.challenge(Q3.question, "Porto");
        assertEquals(106, errorCode((Callback<VerifyRestoreQuestionsResult> c) -> auth.verifyRestoreQuestions(Q1, Q2, wrong, c)));
        // Each answer is hashed as often as its position: the same answers in another order fail.
        assertEquals(106, errorCode((Callback<VerifyRestoreQuestionsResult> c) -> auth.verifyRestoreQuestions(Q2, Q1, Q3, c)));
        // A failed restore leaves the PIN unchanged, as validate confirms.
        assertEquals(106, errorCode((Callback<RestorePinCodeResult> c) -> auth.restorePinCode(NEW_PIN, Q1, Q2, wrong, c)));
        assertTrue(validate(PIN));
    }

    @Test
    public void keywordAndNameLengths() throws Throwable {
        signUpAndIn();
        // Two characters are too short for both a search keyword and a real name, giving 195.
        assertEquals(195, errorCode((Callback<SearchUserResult> c) -> auth.searchUser("ab", c)));
        assertEquals(195, errorCode((Callback<UpdateRealNameResult> c) -> auth.updateRealName("ab", c)));
        // 255 characters is the longest name accepted: 256 gives 196, while 255 is stored and read
        // back unchanged.
        String longest = String.join("", Collections.nCopies(255, "n"));
        assertEquals(196, errorCode((Callback<UpdateRealNameResult> c) -> auth.updateRealName(longest + "n", c)));
        await((Callback<UpdateRealNameResult> c) -> auth.updateRealName(longest, c));
        assertEquals(longest, SessionRulesTest.<GetUserStateResult>await(c -> auth.getUserState(c)).userState.realName);
    }

    /** A secret of the given digits, tapped on the pad; keep-key is on so that several stay valid. */
    private static PinSecret secret(NumericPinCodeInputView pad, String digits) {
        // Keep-key lets several secrets come from the same pad, for example the old and new PIN
        // that changePinCode takes in one call.
        pad.setKeepKey(true);
        type(pad, digits);
        return pad.submitForMultiple();
    }

    @Test
    public void pinSecretOverloadsTakeThePadsPins() throws Throwable {
        signUpWithPin();
        NumericPinCodeInputView pad = PinPadTest.inflatePad();
        // Each overload takes a PinSecret in place of the String PIN; arguments are evaluated left
        // to right, so the old PIN is typed before the new one.
        await((Callback<ChangePinCodeResult> c) -> auth.changePinCode(secret(pad, PIN), secret(pad, NEW_PIN), c));
        assertTrue(validate(NEW_PIN));
        await((Callback<SetupBackupChallengeResult> c) -> auth.setupBackupChallenge(secret(pad, NEW_PIN), Q1, Q2, Q3, c));
        // Restoring with the answers sets the PIN back from NEW_PIN to PIN.
        await((Callback<RestorePinCodeResult> c) -> auth.restorePinCode(secret(pad, PIN), Q1, Q2, Q3, c));
        assertTrue(validate(PIN));
        await((Callback<ForgotPinCodeResult> c) -> auth.forgotPinCode(c));
        // The code from the last SMS, sent after forgotPinCode, lets recoverPinCode set NEW_PIN.
        await((Callback<RecoverPinCodeResult> c) -> auth.recoverPinCode(secret(pad, NEW_PIN), backend.lastSms(), c));

        // A secret is read once, or once more after each retain(); a used or null one is refused.
        PinSecret pin = secret(pad, NEW_PIN);
        // retain allows one more read, so the secret passes twice and a third use is refused with
        // -5.
        pin.retain();
        for (int i = 0; i < 2; i++) {
            assertTrue(SessionRulesTest.<ValidatePinCodeResult>await(c -> auth.validatePinCode(pin, c)).pass);
        }
        assertEquals(-5, errorCode((Callback<ValidatePinCodeResult> c) -> auth.validatePinCode(pin, c)));
        assertEquals(-5, errorCode((Callback<RevokeUserResult> c) -> auth.revokeUser((PinSecret) null, c)));
        // Revoking with a fresh secret ends the account, so the next call gets 197.
        await((Callback<RevokeUserResult> c) -> auth.revokeUser(secret(pad, NEW_PIN), c));
        assertEquals(197, errorCode((Callback<GetUserStateResult> c) -> auth.getUserState(c)));
    }
}
