/*
 * Declares every account operation as an asynchronous call that answers through a Callback of its
 * own result type. The exceptions are getSignInState and getKycAccessTokenSync, which return
 * directly. Most PIN operations come in two overloads: one takes the PIN as a String, the other a
 * PinSecret from the SDK's pad, and a PinSecret is read once per call unless retained. The example
 * calls signUp, then signIn, then setupPinCode, and changes of sign-in state reach each registered
 * SignInStateListener.
 */
package com.syverio.wallet.service.auth;

import com.syverio.wallet.service.api.Callback;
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

import java.util.Map;

/**
 * The account side of the SDK: sign-up, sign-in and session state, PIN set-up and recovery, KYC
 * and the user's profile. The instance is AuthImpl.getInstance().
 */
public abstract class Auth {

    /**
     * Returns at once with no callback; the value is one of the six SignInState values.
     */
    public abstract SignInState getSignInState();

    public abstract void getUserState(Callback<GetUserStateResult> callback);

    public abstract void createKyc(String flowName, Callback<CreateKycResult> callback);

    public abstract void getKycAccessToken(Callback<GetKycAccessTokenResult> callback);

    /**
     * Returns the same result type as getKycAccessToken as its return value instead of through a
     * callback, so it has no onError path.
     */
    public abstract GetKycAccessTokenResult getKycAccessTokenSync();

    public abstract void getKycShareToken(Callback<GetKycShareTokenResult> callback);

    public abstract void checkKycSetting(Callback<CheckKycSettingResult> callback);

    public abstract void getApplicantStatus(Callback<GetApplicantStatusResult> callback);

    public abstract void searchUser(String keyword, Callback<SearchUserResult> callback);

    public abstract void updateRealName(String realName, Callback<UpdateRealNameResult> callback);

    /**
     * Each listener added here is told of sign-in state changes. Remove it later by passing the
     * same instance to removeSignInStateListener.
     */
    public abstract void addSignInStateListener(SignInStateListener listener);

    public abstract void removeSignInStateListener(SignInStateListener listener);

    public abstract void signIn(String account, String password, Callback<SignInResult> callback);

    /**
     * Same as the three-argument signIn, with a map of extra string parameters added.
     */
    public abstract void signIn(String account, String password, Map<String, String> params, Callback<SignInResult> callback);

    public abstract void signUp(String account, String password, Callback<SignUpResult> callback);

    /**
     * Same as the three-argument signUp, with a map of extra string parameters added.
     */
    public abstract void signUp(String account, String password, Map<String, String> params, Callback<SignUpResult> callback);

    /**
     * Takes no callback, so nothing is reported back to the caller.
     */
    public abstract void signOut();

    /**
     * The String form takes a plain PIN. The PinSecret form below takes a secret from the pad,
     * which this call reads once.
     */
    public abstract void setupPinCode(String pinCode, Callback<SetupPinCodeResult> callback);

    public abstract void setupPinCode(PinSecret pinSecret, Callback<SetupPinCodeResult> callback);

    /**
     * Takes the PIN first and then three question-and-answer challenges. restorePinCode and
     * verifyRestoreQuestions later take three challenges in the same shape.
     */
    public abstract void setupBackupChallenge(String pinCode, BackupChallenge backupChallenge1, BackupChallenge backupChallenge2, BackupChallenge backupChallenge3, Callback<SetupBackupChallengeResult> callback);

    public abstract void setupBackupChallenge(PinSecret pinSecret, BackupChallenge backupChallenge1, BackupChallenge backupChallenge2, BackupChallenge backupChallenge3, Callback<SetupBackupChallengeResult> callback);

    /**
     * Takes the new PIN plus three challenges; no old PIN is passed.
     */
    public abstract void restorePinCode(String pinCode, BackupChallenge backupChallenge1, BackupChallenge backupChallenge2, BackupChallenge backupChallenge3, Callback<RestorePinCodeResult> callback);

    public abstract void restorePinCode(PinSecret pinSecret, BackupChallenge backupChallenge1, BackupChallenge backupChallenge2, BackupChallenge backupChallenge3, Callback<RestorePinCodeResult> callback);

    public abstract void changePinCode(String oldPinCode, String newPinCode, Callback<ChangePinCodeResult> callback);

    /**
     * This one call reads both secrets, so neither needs retain unless it is used again
     * afterwards.
     */
    public abstract void changePinCode(PinSecret oldPinSecret, PinSecret newPinSecret, Callback<ChangePinCodeResult> callback);

    /**
     * ForgotPinCodeResult carries only handleNum. The recovery code that verifyRecoveryCode and
     * recoverPinCode take comes from the caller.
     */
    public abstract void forgotPinCode(Callback<ForgotPinCodeResult> callback);

    public abstract void recoverPinCode(String pinCode, String recoveryCode, Callback<RecoverPinCodeResult> callback);

    public abstract void recoverPinCode(PinSecret pinSecret, String recoveryCode, Callback<RecoverPinCodeResult> callback);

    public abstract void verifyRecoveryCode(String recoveryCode, Callback<VerifyRecoveryCodeResult> callback);

    public abstract void getRestoreQuestions(Callback<GetRestoreQuestionsResult> callback);

    public abstract void verifyRestoreQuestions(BackupChallenge backupChallenge1, BackupChallenge backupChallenge2, BackupChallenge backupChallenge3, Callback<VerifyRestoreQuestionsResult> callback);

    public abstract void setPushDeviceToken(String token, Callback<SetPushDeviceTokenResult> callback);

    public abstract void registerPhoneNumber(String phone, String countryCode, long timestamp, Callback<RegisterPhoneNumberResult> callback);

    public abstract void registerReferralCode(String referralCode, Callback<RegisterReferralCodeResult> callback);

    /**
     * actionToken has the same name and type as the token that registerPhoneNumber returns in
     * RegisterPhoneNumberResult.
     */
    public abstract void verifyOtp(String actionToken, String otpCode, Callback<VerifyOtpResult> callback);

    /**
     * Three forms exist: no PIN, a String PIN, or a PinSecret. All three answer with
     * RevokeUserResult.
     */
    public abstract void revokeUser(Callback<RevokeUserResult> callback);

    public abstract void revokeUser(String pinCode, Callback<RevokeUserResult> callback);

    public abstract void revokeUser(PinSecret pinSecret, Callback<RevokeUserResult> callback);

    /**
     * Whether the PIN matched is read from the pass flag of the result, not from which callback
     * method runs.
     */
    public abstract void validatePinCode(String pinCode, Callback<ValidatePinCodeResult> callback);

    public abstract void validatePinCode(PinSecret pinSecret, Callback<ValidatePinCodeResult> callback);
}
