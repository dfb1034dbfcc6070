/*
 * Provides the wallet SDK's account layer: sign-in and sign-up, session storage, PIN setup and
 * recovery, security questions, identity-check (KYC) calls, user search and OTP or phone
 * registration, all backed by a Retrofit AuthApi. One shared AuthImpl holds the session (user id,
 * user token, the public key k2appPub and the pin token), loaded from a PrefStore when built and
 * written back by saveSession, and the sign-in state is derived from those values. Most calls
 * check state and input first, build a request, and enqueue it with an ApiCallback whose onSuccess
 * copies response fields into a result object for the caller. PINs are sealed with k2appPub
 * through CryptoUtil and security answers are hashed a number of times set by their position.
 * Every state change goes through updateState, which tells registered listeners; package-level
 * hooks let other code report expired or invalid sessions and store a secure token decrypted with
 * a TOTP-derived key.
 */
package com.syverio.wallet.service.auth.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.syverio.wallet.service.WalletSdk;
import com.syverio.wallet.service.auth.Auth;
import com.syverio.wallet.service.auth.BackupChallenge;
import com.syverio.wallet.service.auth.PinSecret;
import com.syverio.wallet.service.auth.ReviewResult;
import com.syverio.wallet.service.auth.SignInState;
import com.syverio.wallet.service.auth.SignInStateListener;
import com.syverio.wallet.service.auth.UserSearchableInfo;
import com.syverio.wallet.service.auth.UserState;
import com.syverio.wallet.service.impl.model.ApplicantStatusResponse;
import com.syverio.wallet.service.impl.model.AuthApi;
import com.syverio.wallet.service.impl.model.ChangePinCodeRequest;
import com.syverio.wallet.service.impl.model.ChangePinCodeResponse;
import com.syverio.wallet.service.impl.model.CheckKycSettingResponse;
import com.syverio.wallet.service.impl.model.CreateKycRequest;
import com.syverio.wallet.service.impl.model.CreateKycResponse;
import com.syverio.wallet.service.impl.model.ForgotPinCodeRequest;
import com.syverio.wallet.service.impl.model.ForgotPinCodeResponse;
import com.syverio.wallet.service.impl.model.KycAccessTokenResponse;
import com.syverio.wallet.service.impl.model.KycShareTokenResponse;
import com.syverio.wallet.service.impl.model.PinPayload;
import com.syverio.wallet.service.impl.model.RecoverPinCodeRequest;
import com.syverio.wallet.service.impl.model.RecoverPinCodeResponse;
import com.syverio.wallet.service.impl.model.RegisterPhoneNumberRequest;
import com.syverio.wallet.service.impl.model.RegisterPhoneNumberResponse;
import com.syverio.wallet.service.impl.model.RegisterReferralCodeRequest;
import com.syverio.wallet.service.impl.model.RegisterReferralCodeResponse;
import com.syverio.wallet.service.impl.model.RestorePinCodeRequest;
import com.syverio.wallet.service.impl.model.RestorePinCodeResponse;
import com.syverio.wallet.service.impl.model.RestoreQuestionsResponse;
import com.syverio.wallet.service.impl.model.RevokeUserRequest;
import com.syverio.wallet.service.impl.model.RevokeUserResponse;
import com.syverio.wallet.service.impl.model.SearchUserResponse;
import com.syverio.wallet.service.impl.model.SetPushDeviceTokenRequest;
import com.syverio.wallet.service.impl.model.SetPushDeviceTokenResponse;
import com.syverio.wallet.service.impl.model.SetupBackupChallengeRequest;
import com.syverio.wallet.service.impl.model.SetupBackupChallengeResponse;
import com.syverio.wallet.service.impl.model.SetupPinCodeRequest;
import com.syverio.wallet.service.impl.model.SetupPinCodeResponse;
import com.syverio.wallet.service.impl.model.SignInRequest;
import com.syverio.wallet.service.impl.model.SignInResponse;
import com.syverio.wallet.service.impl.model.SignUpRequest;
import com.syverio.wallet.service.impl.model.SignUpResponse;
import com.syverio.wallet.service.impl.model.UpdateRealNameRequest;
import com.syverio.wallet.service.impl.model.UpdateRealNameResponse;
import com.syverio.wallet.service.impl.model.UserStateResponse;
import com.syverio.wallet.service.impl.model.ValidatePinCodeRequest;
import com.syverio.wallet.service.impl.model.ValidatePinCodeResponse;
import com.syverio.wallet.service.impl.model.VerifyOtpRequest;
import com.syverio.wallet.service.impl.model.VerifyOtpResponse;
import com.syverio.wallet.service.impl.model.VerifyRecoveryCodeRequest;
import com.syverio.wallet.service.impl.model.VerifyRecoveryCodeResponse;
import com.syverio.wallet.service.impl.model.VerifyRestoreQuestionsRequest;
import com.syverio.wallet.service.impl.model.VerifyRestoreQuestionsResponse;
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
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.util.SyverioLog;
import com.syverio.wallet.service.util.MainThread;
import com.syverio.wallet.service.util.Totp;
import com.syverio.wallet.service.api.Callback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Extends Auth. Each override either enqueues a Retrofit call or reads local session state; the
 * package-level methods near the end are the hooks other package code uses to read tokens and push
 * state changes.
 */
public final class AuthImpl extends Auth {
    private static final String TAG = "Auth";
    /**
     * Number of leading characters of a secure token that decryptSecureToken takes as the token
     * id; everything after them is handed to AES decryption.
     */
    private final int TOKEN_ID_LENGTH = 32;
    /**
     * Period passed to Totp.generate when the secure-token key is derived; package-visible, so
     * package code can use the same value.
     */
    static final int TOTP_PERIOD = 30;

    /**
     * Shared instance. It is set by initInstance and nothing in this class ever resets it.
     */
    private static AuthImpl instance;

    /**
     * Builds the instance lazily on first use, reading preferences through PrefsFactory with the
     * WalletSdk context. If initInstance already ran, the instance it made is returned unchanged.
     */
    public static AuthImpl getInstance() {
        if (instance == null) {
            initInstance(PrefsFactory.create(WalletSdk.getContext()));
        }
        return instance;
    }

    /**
     * Creates the instance only when none exists, so package code can supply its own PrefStore by
     * calling this before getInstance. A second call with other prefs is ignored.
     */
    static void initInstance(PrefStore prefs) {
        if (instance == null) {
            instance = new AuthImpl(prefs);
        }
    }

    /**
     * Built on the first getApi call, not in the constructor, so creating the instance does not
     * need the Retrofit setup.
     */
    private AuthApi api;
    private final PrefStore prefs;
    /**
     * 0 stands for no session; saveSession writes it together with the three strings below.
     */
    private long userId;
    private String userToken;
    /**
     * Key string given to CryptoUtil for sealing PINs and RSA-encrypting the pin token. It is
     * empty while signed out.
     */
    private String k2appPub;
    /**
     * Sent RSA-encrypted next to sealed PINs. setPinToken replaces it after a PIN setup, and
     * clearPinToken empties it.
     */
    private String pinToken;

    /**
     * The secure-token fields live only in memory and are never written to prefs. storeSecureToken
     * sets all three together and clearSecureToken resets them.
     */
    private String secureTokenId = "";
    private byte[] secureTokenBytes = new byte[0];
    private long secureTokenTime = 0;

    /**
     * Changed only through updateState, except for its first value, which the constructor sets.
     */
    private SignInState signInState;
    /**
     * A HashSet, so adding the same listener twice keeps a single entry, and notification order is
     * not fixed.
     */
    private Set<SignInStateListener> listeners = new HashSet<>();

    AuthImpl(PrefStore prefs) {
        this.prefs = prefs;
        // Missing keys fall back to 0 and empty strings, the same values clearSession writes, so a
        // fresh install and a signed-out user look the same.
        userId = this.prefs.getLong("user_id", 0L);
        userToken = this.prefs.getString("user_token", "");
        k2appPub = this.prefs.getString("k2app_pub", "");
        pinToken = this.prefs.getString("pin_token", "");

        // All three strings must be non-empty. For example, a stored user token and pin token with
        // an empty k2appPub starts the instance SIGNED_OUT. The user id plays no part in this
        // check.
        signInState = !userToken.isEmpty() && !k2appPub.isEmpty() && !pinToken.isEmpty() ?
                SignInState.SIGNED_IN : SignInState.SIGNED_OUT;
    }

    /**
     * Reuses one AuthApi proxy for every call after the first.
     */
    private AuthApi getApi() {
        if (api == null) {
            api = RetrofitProvider.getRetrofit().create(AuthApi.class);
        }
        return api;
    }

    @Override
    public SignInState getSignInState() {
        return signInState;
    }

    @Override
    public void getUserState(Callback<GetUserStateResult> callback) {
        // Runs without a sign-in check. onSuccess copies each flag and profile field of the
        // response into a new UserState, one field for one field.
        getApi().getUserState().enqueue(new ApiCallback<UserStateResponse, GetUserStateResult>(callback) {
            @Override
            protected void onSuccess(UserStateResponse response) {
                GetUserStateResult result = new GetUserStateResult();
                result.userState = new UserState();
                result.userState.enableBiometrics = response.enableBiometrics;
                result.userState.skipSmsVerify = response.skipSmsVerify;
                result.userState.accountSkipSmsVerify = response.accountSkipSmsVerify;
                result.userState.smsVerified = response.smsVerified;
                result.userState.setPin = response.setPin;
                result.userState.setSecurityQuestions = response.setSecurityQuestions;
                result.userState.realName = response.realName;
                result.userState.email = response.email;
                result.userState.language = response.language;
                result.userState.enableWalletconnect = response.enableWalletconnect;
                result.userState.countryCode = response.countryCode;
                result.userState.phone = response.phone;
                result.userState.userReferralCode = response.userReferralCode;
                result.userState.linkUserReferralCode = response.linkUserReferralCode;
                result.userState.liquidKey = response.liquidKey;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void createKyc(String flowName, Callback<CreateKycResult> callback) {
        // Shared guard: when the state is not SIGNED_IN, ensureSignedIn has already posted
        // notSignedInError to the callback, so the method only has to return without sending
        // anything.
        if (!ensureSignedIn(callback)) {
            return;
        }

        CreateKycRequest request = new CreateKycRequest();
        request.flowName = flowName;
        // The response carries nothing that is copied out; success is reported with an empty
        // CreateKycResult.
        getApi().createKyc(request).enqueue(new ApiCallback<CreateKycResponse, CreateKycResult>(callback) {
            @Override
            protected void onSuccess(CreateKycResponse response) {
                CreateKycResult result = new CreateKycResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void getKycAccessToken(Callback<GetKycAccessTokenResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        // Copies the token, the flow name and the API URL. The same three fields are filled by
        // getKycAccessTokenSync.
        getApi().getKycAccessToken().enqueue(new ApiCallback<KycAccessTokenResponse, GetKycAccessTokenResult>(callback) {
            @Override
            protected void onSuccess(KycAccessTokenResponse response) {
                GetKycAccessTokenResult result = new GetKycAccessTokenResult();
                result.token = response.token;
                result.flowName = response.flowName;
                result.apiUrl = response.apiUrl;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the HTTP call completes, so it must not run on the Android
     * main thread. Null is returned when execute() throws or the backend answers an error.
     */
    @Override
    public GetKycAccessTokenResult getKycAccessTokenSync() {
        retrofit2.Response<KycAccessTokenResponse> httpResult;
        try {
            // execute() runs on the calling thread. Network and I/O errors surface here as
            // exceptions and end up as a null return.
            httpResult = getApi().getKycAccessToken().execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Retrofit leaves body() null when the HTTP status is not successful, so an error response
        // also returns null and no error detail reaches the caller.
        KycAccessTokenResponse response = httpResult.body();
        if (response == null) {
            return null;
        }
        GetKycAccessTokenResult result = new GetKycAccessTokenResult();
        result.token = response.token;
        result.flowName = response.flowName;
        result.apiUrl = response.apiUrl;
        return result;
    }

    @Override
    public void getKycShareToken(Callback<GetKycShareTokenResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        // Returns the share token together with the client id it was issued for.
        getApi().getKycShareToken().enqueue(new ApiCallback<KycShareTokenResponse, GetKycShareTokenResult>(callback) {
            @Override
            protected void onSuccess(KycShareTokenResponse response) {
                GetKycShareTokenResult result = new GetKycShareTokenResult();
                result.token = response.token;
                result.forClientId = response.forClientId;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void checkKycSetting(Callback<CheckKycSettingResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        getApi().checkKycSetting().enqueue(new ApiCallback<CheckKycSettingResponse, CheckKycSettingResult>(callback) {
            @Override
            protected void onSuccess(CheckKycSettingResponse response) {
                CheckKycSettingResult result = new CheckKycSettingResult();
                result.result = response.result;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void getApplicantStatus(Callback<GetApplicantStatusResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        getApi().getApplicantStatus().enqueue(new ApiCallback<ApplicantStatusResponse, GetApplicantStatusResult>(callback) {
            @Override
            protected void onSuccess(ApplicantStatusResponse response) {
                GetApplicantStatusResult result = new GetApplicantStatusResult();
                result.createDate = response.createDate;
                // The nested review detail goes through convertReviewResult, while createDate and
                // reviewStatus are copied directly.
                result.reviewResult = convertReviewResult(response.reviewDetail);
                result.reviewStatus = response.reviewStatus;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Copies the five review fields one for one. The detail is dereferenced at once, so the
     * response must contain it.
     */
    private ReviewResult convertReviewResult(ApplicantStatusResponse.ReviewDetail detail) {
        ReviewResult result = new ReviewResult();
        result.moderationComment = detail.moderationComment;
        result.clientComment = detail.clientComment;
        result.reviewAnswer = detail.reviewAnswer;
        result.rejectLabels = detail.rejectLabels;
        result.reviewRejectType = detail.reviewRejectType;
        return result;
    }

    @Override
    public void searchUser(String keyword, Callback<SearchUserResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        // Checked after sign-in, so a signed-out caller gets notSignedInError even when the
        // keyword is short. Example: "ab" (length 2) posts searchKeywordTooShortError, and "abc"
        // is sent.
        if (TextUtils.isEmpty(keyword) || keyword.length() < 3) {
            MainThread.postError(callback, ErrorCodes.searchKeywordTooShortError);
            return;
        }

        getApi().searchUser(keyword).enqueue(new ApiCallback<SearchUserResponse, SearchUserResult>(callback) {
            @Override
            protected void onSuccess(SearchUserResponse response) {
                SearchUserResult result = new SearchUserResult();
                // The response is converted by toSearchableInfos, which never returns null.
                result.infos = toSearchableInfos(response);
                callback.onResult(result);
            }
        });
    }
    /**
     * Keeps only the referral code and real name of each user. Any exception while copying (for
     * example a null users array or a null entry) throws away the partial array and returns an
     * empty one, so callers cannot tell a failed parse from no matches.
     */
    private UserSearchableInfo[] toSearchableInfos(SearchUserResponse response){
        try {
            UserSearchableInfo[] infos = new UserSearchableInfo[response.users.length];
            for (int i = 0; i < infos.length; i++) {

                infos[i] = new UserSearchableInfo();
                infos[i].referralCode = response.users[i].referralCode;
                infos[i].realName = response.users[i].realName;
            }
            return infos;
        } catch (Exception e){
            e.printStackTrace();
        }
        return new UserSearchableInfo[0];
    }

    @Override
    public void updateRealName(String realName, Callback<UpdateRealNameResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        // Names of 0 to 2 characters are rejected with the same error code that searchUser uses
        // for short keywords.
        if (TextUtils.isEmpty(realName) || realName.length() < 3) {
            MainThread.postError(callback, ErrorCodes.searchKeywordTooShortError);
            return;
        }

        // The upper bound is inclusive: 255 characters are sent, 256 post inputTooLongError.
        if(realName.length() > 255){
            MainThread.postError(callback, ErrorCodes.inputTooLongError);
            return;
        }

        UpdateRealNameRequest request = new UpdateRealNameRequest();
        request.realName = realName;

        // Success carries no data; an empty UpdateRealNameResult is delivered.
        getApi().updateRealName(request).
                enqueue(new ApiCallback<UpdateRealNameResponse, UpdateRealNameResult>(callback) {
            @Override
            protected void onSuccess(UpdateRealNameResponse response) {
                UpdateRealNameResult result = new UpdateRealNameResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
    @Override
    public void addSignInStateListener(SignInStateListener listener) {
        // Nothing is filtered when a listener is added; a null entry is skipped later by
        // notifyListeners.
        listeners.add(listener);
    }

    @Override
    public void removeSignInStateListener(SignInStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void signIn(String account, String password, Callback<SignInResult> callback) {
        // Delegates with an empty params map, so the request always carries a map, never null.
        signIn(account, password, new HashMap<>(), callback);
    }

    @Override
    public void signIn(String account, String password, Map<String, String> params, Callback<SignInResult> callback) {
        // An existing session is ended first. Listeners therefore see SIGNED_OUT before the new
        // request is sent, and if the new sign-in fails the state stays SIGNED_OUT.
        if (getSignInState() == SignInState.SIGNED_IN) {
            signOut();
        }

        SignInRequest request = new SignInRequest();
        request.account = account;
        request.password = password;
        request.params = params;
        getApi().signIn(request).enqueue(new ApiCallback<SignInResponse, SignInResult>(callback) {
            @Override
            protected void onSuccess(SignInResponse response) {
                // Tokens are saved before the state changes, so listeners told SIGNED_IN can
                // already read them through the getters.
                saveSession(response.userId, response.userToken, response.k2appPub, response.pinToken);
                updateState(SignInState.SIGNED_IN);

                SignInResult result = new SignInResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void signUp(String account, String password, Callback<SignUpResult> callback) {
        signUp(account, password, new HashMap<>(), callback);
    }

    @Override
    public void signUp(String account, String password, Map<String, String> params, Callback<SignUpResult> callback) {
        // Sign-up does not touch the session or the state; the caller has to call signIn
        // afterwards to get a session.
        SignUpRequest request = new SignUpRequest();
        request.account = account;
        request.password = password;
        request.params = params;
        getApi().signUp(request).enqueue(new ApiCallback<SignUpResponse, SignUpResult>(callback) {
            @Override
            protected void onSuccess(SignUpResponse response) {
                SignUpResult result = new SignUpResult();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void signOut() {
        // Read before clearSession, which empties the field; the old token is what the sign-out
        // request needs.
        String userToken = getUserToken();
        clearSession();
        // The local session is cleared and listeners are told before the network call, so signing
        // out never waits on the server.
        updateState(SignInState.SIGNED_OUT);

        // The server answer is ignored and a failure is only logged; the local state is already
        // SIGNED_OUT either way.
        getApi().signOut(userToken).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Ignore
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                SyverioLog.error(TAG, "onFailure: " + t);
            }
        });
    }

    @Override
    public void setupPinCode(String pinCode, Callback<SetupPinCodeResult> callback) {
        // Same path as the PinSecret overload; this one only adds the deprecation warning for
        // plaintext PINs.
        PinSecretHelper.warnPlaintextDeprecated();
        setupPinCodeInternal(pinCode, callback);
    }

    @Override
    public void setupPinCode(PinSecret pinSecret, Callback<SetupPinCodeResult> callback) {
        // The cast assumes the PinSecret came from this SDK's PinSecretImpl; any other
        // implementation fails with ClassCastException before any check runs.
        setupPinCodeInternal(PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback), callback);
    }

    private void setupPinCodeInternal(String pinCode, Callback<SetupPinCodeResult> callback) {
        // The checks run in order format, session, lock, so a short PIN is reported as
        // invalidPinError even when signed out or locked.
        if (!validatePinFormat(callback, pinCode)) {
            return;
        }

        if (!ensureSignedIn(callback)) {
            return;
        }

        // Of the PIN operations in this class, only setup consults the lock, so two setups cannot
        // overlap.
        if (!checkNotLocked(callback)) {
            return;
        }

        String publicKey = AuthImpl.getInstance().getK2appPub();
        // The pair returns the sealed PIN first and the sealed key second; both go into the
        // payload in that order.
        Pair<String, String> pinPassword = CryptoUtil.sealWithPassword(pinCode, publicKey);
        // The current pin token is RSA-encrypted with the same public key and sent with the sealed
        // PIN.
        String rsaPin = CryptoUtil.encryptRsa(publicKey, AuthImpl.getInstance().getPinToken());

        SetupPinCodeRequest request = new SetupPinCodeRequest();
        request.pin = new PinPayload();
        request.pin.sealedPin = pinPassword.first;
        request.pin.sealedKey = pinPassword.second;
        request.pin.encryptedPinToken = rsaPin;

        // The lock is taken only after every check has passed, so an early return never leaves it
        // held.
        PinLockManager.lock();

        getApi().setupPinCode(request).
                enqueue(new ApiCallback<SetupPinCodeResponse, SetupPinCodeResult>(callback) {
                    @Override
                    public void onResponse(Call<SetupPinCodeResponse> call, Response<SetupPinCodeResponse> response) {
                        // Released before the base handling runs, so by the time the result
                        // reaches the caller the lock is free again and the caller can start
                        // another PIN call.
                        PinLockManager.unlock();
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<SetupPinCodeResponse> call, Throwable t) {
                        // Transport failures release the lock too; otherwise every later setup
                        // would fail with concurrentExecutionError until clearSession unlocks it.
                        PinLockManager.unlock();
                        super.onFailure(call, t);
                    }

                    @Override
                    protected void onSuccess(SetupPinCodeResponse response) {
                        // The server hands back a new pin token. setPinToken ignores null or empty
                        // values, so an empty one keeps the old token.
                        AuthImpl.getInstance().setPinToken(response.pinToken);

                        if (callback != null) {
                            callback.onResult(new SetupPinCodeResult());
                        }
                    }
                });
    }

    @Override
    public void setupBackupChallenge(String pinCode,
                                     BackupChallenge backupChallenge1,
                                     BackupChallenge backupChallenge2,
                                     BackupChallenge backupChallenge3,
                                     Callback<SetupBackupChallengeResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        setupBackupChallengeInternal(pinCode, backupChallenge1, backupChallenge2, backupChallenge3, callback);
    }

    @Override
    public void setupBackupChallenge( PinSecret pinSecret,
                                      BackupChallenge backupChallenge1,
                                      BackupChallenge backupChallenge2,
                                      BackupChallenge backupChallenge3,
                                      Callback<SetupBackupChallengeResult> callback) {
        setupBackupChallengeInternal(PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback), backupChallenge1, backupChallenge2, backupChallenge3, callback);
    }

    private void setupBackupChallengeInternal(String pinCode,
                                              BackupChallenge backupChallenge1,
                                              BackupChallenge backupChallenge2,
                                              BackupChallenge backupChallenge3,
                                              Callback<SetupBackupChallengeResult> callback){
        if (!validatePinFormat(callback, pinCode)) {
            return;
        }

        // Missing challenges throw instead of going to the callback, because they are a
        // programming error rather than user input. The PIN format is checked first, so a bad PIN
        // still gets invalidPinError.
        if (backupChallenge1 == null || backupChallenge2 == null || backupChallenge3 == null) {
            SyverioLog.warn(TAG, "Invalid BackupChallenge");
            throw new NullPointerException("Null BackupChallenges");
        }

        SetupBackupChallengeRequest request = new SetupBackupChallengeRequest();
        // buildEncryptedPin adds the RSA-encrypted pin token next to the sealed PIN, unlike the
        // bare PinPayload that restore and recover build.
        request.pin = buildEncryptedPin(pinCode);

        // Build questions request module
        request.questions = new String[]{
                backupChallenge1.question,
                backupChallenge2.question,
                backupChallenge3.question
        };

        // Each answer is hashed as many times as its slot number: once, twice, three times.
        // Swapping two challenges therefore changes the hashes sent, so the order must match at
        // setup, restore and verify.
        request.answers = new String[]{
                CryptoUtil.hashRepeatedly(backupChallenge1.answer, 1),
                CryptoUtil.hashRepeatedly(backupChallenge2.answer, 2),
                CryptoUtil.hashRepeatedly(backupChallenge3.answer, 3)
        };

        getApi().setupBackupChallenge(request).
                enqueue(new ApiCallback<SetupBackupChallengeResponse, SetupBackupChallengeResult>(callback) {
                    @Override
                    protected void onSuccess(SetupBackupChallengeResponse response) {

                        if (callback != null) {
                            callback.onResult(new SetupBackupChallengeResult());
                        }
                    }
                });
    }

    @Override
    public void restorePinCode(String pinCode,
                               BackupChallenge backupChallenge1,
                               BackupChallenge backupChallenge2,
                               BackupChallenge backupChallenge3,
                               Callback<RestorePinCodeResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        restorePinCodeInternal(pinCode, backupChallenge1, backupChallenge2, backupChallenge3, callback);
    }

    @Override
    public void restorePinCode(PinSecret pinSecret,
                               BackupChallenge backupChallenge1,
                               BackupChallenge backupChallenge2,
                               BackupChallenge backupChallenge3,
                               Callback<RestorePinCodeResult> callback) {
        restorePinCodeInternal(PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback), backupChallenge1, backupChallenge2, backupChallenge3, callback);
    }

    private void restorePinCodeInternal(String pinCode,
                                        BackupChallenge backupChallenge1,
                                        BackupChallenge backupChallenge2,
                                        BackupChallenge backupChallenge3,
                                        Callback<RestorePinCodeResult> callback){
        if (!validatePinFormat(callback, pinCode)) {
            return;
        }

        // As in setup, missing challenges throw NullPointerException; here this happens before the
        // sign-in check.
        if (backupChallenge1 == null || backupChallenge2 == null || backupChallenge3 == null) {
            SyverioLog.warn(TAG, "Invalid BackupChallenge");
            throw new NullPointerException("Null BackupChallenges");
        }

        if (!ensureSignedIn(callback)) {
            return;
        }

        // Only the sealed PIN and key are sent; this payload carries no encrypted pin token.
        Pair<String, String> pinPassword = CryptoUtil.sealWithPassword(pinCode, getK2appPub());

        RestorePinCodeRequest request = new RestorePinCodeRequest();
        request.pin = new PinPayload();
        request.pin.sealedPin = pinPassword.first;
        request.pin.sealedKey = pinPassword.second;

        // Build questions request module
        request.questions = new String[]{
                backupChallenge1.question,
                backupChallenge2.question,
                backupChallenge3.question
        };

        // Hash answers
        request.answers = new String[]{
                CryptoUtil.hashRepeatedly(backupChallenge1.answer, 1),
                CryptoUtil.hashRepeatedly(backupChallenge2.answer, 2),
                CryptoUtil.hashRepeatedly(backupChallenge3.answer, 3)
        };

        getApi().restorePinCode(request).
                enqueue(new ApiCallback<RestorePinCodeResponse, RestorePinCodeResult>(callback) {
                    @Override
                    protected void onSuccess(RestorePinCodeResponse response) {

                        if (callback != null) {
                            callback.onResult(new RestorePinCodeResult());
                        }
                    }
                });
    }

    @Override
    public void changePinCode(String oldPinCode, String newPinCode, Callback<ChangePinCodeResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        changePinCodeInternal(oldPinCode, newPinCode, callback);
    }

    @Override
    public void changePinCode(PinSecret oldPinSecret, PinSecret newPinSecret, Callback<ChangePinCodeResult> callback) {
        changePinCodeInternal(PinSecretHelper.getPinCode((PinSecretImpl) oldPinSecret, callback), PinSecretHelper.getPinCode((PinSecretImpl) newPinSecret, callback), callback);
    }

    private void changePinCodeInternal(String oldPinCode, String newPinCode, Callback<ChangePinCodeResult> callback){
        // The || stops at the first bad PIN, so only one invalidPinError is posted even when both
        // are too short.
        if (!validatePinFormat(callback, oldPinCode) || !validatePinFormat(callback, newPinCode)) {
            return;
        }

        if (!ensureSignedIn(callback)) {
            return;
        }

        // The nested pair gives the new PIN's salt and cipher in first, and the old PIN's cipher
        // in second; they map onto newPinSalt, newPinCipher and oldPinCipher.
        Pair<Pair<String, String>, String> pinPassword = CryptoUtil.sealWithPasswords(newPinCode, oldPinCode, getK2appPub());

        ChangePinCodeRequest request = new ChangePinCodeRequest();
        request.change = new ChangePinCodeRequest.PinChange();
        request.change.newPinSalt = pinPassword.first.first;
        request.change.newPinCipher = pinPassword.first.second;
        request.change.oldPinCipher = pinPassword.second;

        getApi().changePinCode(request).
                enqueue(new ApiCallback<ChangePinCodeResponse, ChangePinCodeResult>(callback) {
                    @Override
                    protected void onSuccess(ChangePinCodeResponse response) {

                        if (callback != null) {
                            callback.onResult(new ChangePinCodeResult());
                        }
                    }
                });
    }

    @Override
    public void forgotPinCode(Callback<ForgotPinCodeResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        ForgotPinCodeRequest request = new ForgotPinCodeRequest();
        // The request has no fields; the session in the HTTP layer identifies the user.
        getApi().forgotPinCode(request).
                enqueue(new ApiCallback<ForgotPinCodeResponse, ForgotPinCodeResult>(callback) {
                    @Override
                    protected void onSuccess(ForgotPinCodeResponse response) {

                        if (callback != null) {
                            ForgotPinCodeResult result = new ForgotPinCodeResult();
                            // handleNum is the only value passed back; the result is built only
                            // when a callback exists.
                            result.handleNum = response.handleNum;

                            callback.onResult(result);
                        }
                    }
                });
    }

    @Override
    public void recoverPinCode(String pinCode, String recoveryCode, Callback<RecoverPinCodeResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        recoverPinCodeInternal(pinCode, recoveryCode, callback);
    }

    @Override
    public void recoverPinCode(PinSecret pinSecret, String recoveryCode, Callback<RecoverPinCodeResult> callback) {
        recoverPinCodeInternal(PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback), recoveryCode, callback);
    }

    private void recoverPinCodeInternal(String pinCode, String recoveryCode, Callback<RecoverPinCodeResult> callback){
        if (!validatePinFormat(callback, pinCode)) {
            return;
        }

        if (!ensureSignedIn(callback)) {
            return;
        }

        Pair<String, String> pinPassword = CryptoUtil.sealWithPassword(pinCode, getK2appPub());

        RecoverPinCodeRequest request = new RecoverPinCodeRequest();
        // The recovery code is sent as given, with no format check, next to the new sealed PIN.
        request.recoveryCode = recoveryCode;
        request.pin = new PinPayload();
        request.pin.sealedPin = pinPassword.first;
        request.pin.sealedKey = pinPassword.second;

        getApi().recoverPinCode(request).
                enqueue(new ApiCallback<RecoverPinCodeResponse, RecoverPinCodeResult>(callback) {
                    @Override
                    protected void onSuccess(RecoverPinCodeResponse response) {

                        if (callback != null) {
                            callback.onResult(new RecoverPinCodeResult());
                        }
                    }
                });
    }

    @Override
    public void verifyRecoveryCode(String recoveryCode, Callback<VerifyRecoveryCodeResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        // Sends the code alone so it can be checked before recoverPinCode sets a new PIN with it.
        VerifyRecoveryCodeRequest request = new VerifyRecoveryCodeRequest();
        request.recoveryCode = recoveryCode;

        getApi().verifyRecoveryCode(request).
                enqueue(new ApiCallback<VerifyRecoveryCodeResponse, VerifyRecoveryCodeResult>(callback) {
                    @Override
                    protected void onSuccess(VerifyRecoveryCodeResponse response) {

                        if (callback != null) {
                            callback.onResult(new VerifyRecoveryCodeResult());
                        }
                    }
                });
    }

    @Override
    public void getRestoreQuestions(Callback<GetRestoreQuestionsResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        getApi().getRestoreQuestions().enqueue(new ApiCallback<RestoreQuestionsResponse, GetRestoreQuestionsResult>(callback) {
            @Override
            protected void onSuccess(RestoreQuestionsResponse response) {
                GetRestoreQuestionsResult result = new GetRestoreQuestionsResult();

                // With no questions in the response, all three result fields stay unset.
                if (response.questions != null) {
                    // Only logged; any count is accepted.
                    if (response.questions.length != 3) {
                        SyverioLog.warn(TAG, "Security questions count unmatched: " + response.questions.length);
                    }

                    // Maps index 0 to 2 onto the three fields. With four questions the fourth is
                    // dropped, and with two, question3 stays unset.
                    for (int i = 0; i < response.questions.length; ++i) {
                        if (i == 0) {
                            result.question1 = response.questions[i];
                        } else if (i == 1) {
                            result.question2 = response.questions[i];
                        } else if (i == 2) {
                            result.question3 = response.questions[i];
                        }
                    }
                }

                callback.onResult(result);
            }
        });
    }

    @Override
    public void verifyRestoreQuestions(BackupChallenge backupChallenge1,
                                       BackupChallenge backupChallenge2,
                                       BackupChallenge backupChallenge3,
                                       Callback<VerifyRestoreQuestionsResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        VerifyRestoreQuestionsRequest request = new VerifyRestoreQuestionsRequest();
        // All three challenges are dereferenced with no null check, so a null one throws
        // NullPointerException here.
        request.questions = new String[]{
                backupChallenge1.question,
                backupChallenge2.question,
                backupChallenge3.question
        };
        // Uses the same hash counts per slot as setupBackupChallengeInternal and
        // restorePinCodeInternal, so a given answer in a given slot hashes identically in all
        // three.
        request.answers = new String[]{
                CryptoUtil.hashRepeatedly(backupChallenge1.answer, 1),
                CryptoUtil.hashRepeatedly(backupChallenge2.answer, 2),
                CryptoUtil.hashRepeatedly(backupChallenge3.answer, 3)
        };

        getApi().verifyRestoreQuestions(request).
                enqueue(new ApiCallback<VerifyRestoreQuestionsResponse, VerifyRestoreQuestionsResult>(callback) {
                    @Override
                    protected void onSuccess(VerifyRestoreQuestionsResponse response) {

                        if (callback != null) {
                            callback.onResult(new VerifyRestoreQuestionsResult());
                        }
                    }
                });
    }

    @Override
    public void setPushDeviceToken(String token, Callback<SetPushDeviceTokenResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        SetPushDeviceTokenRequest request = new SetPushDeviceTokenRequest();
        // The platform name is fixed; only the device token comes from the caller.
        request.platform = "GCM";
        request.token = token;
        getApi().setPushDeviceToken(request).
                enqueue(new ApiCallback<SetPushDeviceTokenResponse, SetPushDeviceTokenResult>(callback) {
                    @Override
                    protected void onSuccess(SetPushDeviceTokenResponse response) {

                        if (callback != null) {
                            callback.onResult(new SetPushDeviceTokenResult());
                        }
                    }
                });
    }

    @Override
    public void registerPhoneNumber(String phone, String countryCode, long timestamp, Callback<RegisterPhoneNumberResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        RegisterPhoneNumberRequest request = new RegisterPhoneNumberRequest();
        request.phone = phone;
        request.countryCode = countryCode;
        // The timestamp is passed through unchanged from the caller.
        request.timestamp = timestamp;
        getApi().registerPhoneNumber(request).
                enqueue(new ApiCallback<RegisterPhoneNumberResponse, RegisterPhoneNumberResult>(callback) {
                    @Override
                    protected void onSuccess(RegisterPhoneNumberResponse response) {

                        RegisterPhoneNumberResult result = new RegisterPhoneNumberResult();
                        // The action token returned here is what verifyOtp expects as its first
                        // argument.
                        result.actionToken = response.actionToken;

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    @Override
    public void registerReferralCode(String referralCode, Callback<RegisterReferralCodeResult> callback) {
        if (!ensureSignedIn(callback)) {
            return;
        }

        RegisterReferralCodeRequest request = new RegisterReferralCodeRequest();
        request.referralCode = referralCode;
        getApi().registerReferralCode(request).
                enqueue(new ApiCallback<RegisterReferralCodeResponse, RegisterReferralCodeResult>(callback) {
                    @Override
                    protected void onSuccess(RegisterReferralCodeResponse response) {

                        RegisterReferralCodeResult result = new RegisterReferralCodeResult();

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    @Override
    public void verifyOtp(String actionToken, String otpCode, Callback<VerifyOtpResult> callback) {
        // No sign-in check and no input check run here; the action token and code go out as given.
        VerifyOtpRequest request = new VerifyOtpRequest();
        request.actionToken = actionToken;
        request.otpCode = otpCode;
        getApi().verifyOtp(request).
                enqueue(new ApiCallback<VerifyOtpResponse, VerifyOtpResult>(callback) {
                    @Override
                    protected void onSuccess(VerifyOtpResponse response) {

                        if (callback != null) {
                            callback.onResult(new VerifyOtpResult());
                        }
                    }
                });
    }

    @Override
    public void revokeUser(Callback<RevokeUserResult> callback) {
        // A null PIN makes revokeUserInternal leave request.pin unset.
        revokeUserInternal(null, callback);
    }

    @Override
    public void revokeUser(String pinCode, Callback<RevokeUserResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        // The null check comes after the warning, so null PINs also log the deprecation.
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        revokeUserInternal(pinCode, callback);
    }

    @Override
    public void revokeUser(PinSecret pinSecret, Callback<RevokeUserResult> callback) {
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        // A null from getPinCode ends the call with no error posted here; getPinCode was given the
        // callback.
        if(pinCode == null){
            return;
        }
        revokeUserInternal(pinCode, callback);
    }

    private void revokeUserInternal(String pinCode, Callback<RevokeUserResult> callback){
        // Goes through the shared instance instead of this; the two are the same object once
        // getInstance has run.
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        final RevokeUserRequest request = new RevokeUserRequest();
        // Null and empty PINs both leave the pin out of the request, which is how the no-argument
        // revokeUser works.
        if (!TextUtils.isEmpty(pinCode)){
            request.pin = buildEncryptedPin(pinCode);
        }

        getApi().revokeUser(request).
                enqueue(new ApiCallback<RevokeUserResponse, RevokeUserResult>(callback) {
                    // Only passes on to the base handling; behavior is the same as without this
                    // override.
                    @Override
                    public void onFailure(Call<RevokeUserResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    protected void onSuccess(RevokeUserResponse response) {


                        final RevokeUserResult result = new RevokeUserResult();

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    @Override
    public void validatePinCode(String pinCode, Callback<ValidatePinCodeResult> callback) {
        PinSecretHelper.warnPlaintextDeprecated();
        if (pinCode == null) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return;
        }
        validatePinCodeInternal(pinCode, callback);
    }

    @Override
    public void validatePinCode(PinSecret pinSecret, Callback<ValidatePinCodeResult> callback){
        String pinCode = PinSecretHelper.getPinCode((PinSecretImpl) pinSecret, callback);
        if(pinCode == null){
            return;
        }
        validatePinCodeInternal(pinCode, callback);
    }

    private void validatePinCodeInternal(String pinCode, Callback<ValidatePinCodeResult> callback){
        if (!AuthImpl.getInstance().ensureSignedIn(callback)) {
            return;
        }

        final ValidatePinCodeRequest request = new ValidatePinCodeRequest();
        // An empty string passes the null check in validatePinCode and ends up here as a request
        // with no pin. The format check used by other PIN flows is not applied.
        if (!TextUtils.isEmpty(pinCode)) {
            request.pin = buildEncryptedPin(pinCode);
        }

        getApi().validatePinCode(request).
                enqueue(new ApiCallback<ValidatePinCodeResponse, ValidatePinCodeResult>(callback) {
                    @Override
                    public void onFailure(Call<ValidatePinCodeResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    protected void onSuccess(ValidatePinCodeResponse response) {
                        final ValidatePinCodeResult result = new ValidatePinCodeResult();
                        // pass is the server's verdict; a wrong PIN still arrives as a successful
                        // result with pass false, not as an error.
                        result.pass = response.pass;

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * Shared by backup-challenge setup, revoke and validate. It reads the current k2appPub and pin
     * token, so it gives useful output only while a session is stored.
     */
    PinPayload buildEncryptedPin(String pinCode) {
        // Null is sealed as the empty string instead of being passed to CryptoUtil.
        String realPinCode = pinCode != null ? pinCode : "";

        String publicKey = AuthImpl.getInstance().getK2appPub();
        String rsaPin = CryptoUtil.encryptRsa(publicKey, getPinToken());
        Pair<String, String> pinPassword = CryptoUtil.sealWithPassword(realPinCode, publicKey);

        PinPayload pinPayload = new PinPayload();
        pinPayload.sealedPin = pinPassword.first;
        pinPayload.sealedKey = pinPassword.second;
        pinPayload.encryptedPinToken = rsaPin;
        return pinPayload;
    }

    /**
     * Memory and prefs are updated together, so a later constructor rebuilds the same session and
     * the same SIGNED_IN or SIGNED_OUT state.
     */
    private void saveSession(long userId, String userToken, String k2appPub, String pinToken) {
        this.userId = userId;
        this.userToken = userToken;
        this.k2appPub = k2appPub;
        this.pinToken = pinToken;

        prefs.putLong("user_id", userId);
        prefs.putString("user_token", userToken);
        prefs.putString("k2app_pub", k2appPub);
        prefs.putString("pin_token", pinToken);
    }

    /**
     * Leaves signInState alone; each caller pairs it with updateState (signOut) or a posted state
     * check (invalidateSession).
     */
    private void clearSession() {
        saveSession(0, "", "", "");
        clearSecureToken();
        clearPinToken();
        // Also frees the setup lock, so a setup still in flight when the session ends cannot block
        // the next session.
        PinLockManager.unlock();
    }

    /**
     * Null or empty input is ignored, so a response without a token never wipes the stored one;
     * clearPinToken is the way to empty it.
     */
    void setPinToken(String pinToken) {
        if (pinToken == null || pinToken.isEmpty()) {
            return;
        }

        this.pinToken = pinToken;
        prefs.putString("pin_token", pinToken);
    }

    void clearPinToken() {
        this.pinToken = "";
        prefs.putString("pin_token", "");
    }

    /**
     * Returns the id paired with the decrypted bytes, or null on any failure. Catching Throwable
     * also covers a token shorter than TOKEN_ID_LENGTH, where substring throws.
     */
    private Pair<String, byte[]> decryptSecureToken(String secureToken, long time) {
        try {
            // Example: for a 40-character token, characters 0 to 31 become the upper-cased id and
            // characters 32 to 39 are decrypted. Upper-casing makes the id case-insensitive both
            // for key derivation and for getSecureTokenId.
            final String id = secureToken.substring(0, TOKEN_ID_LENGTH).toUpperCase();
            // The key is the SHA-256 of the TOTP code for this id at the given time, so decryption
            // only succeeds with the same time value the token was made for.
            final byte[] aesKey = CryptoUtil.sha256(Totp.generate(id, time, TOTP_PERIOD));
            return Pair.create(id, CryptoUtil.decryptAes(aesKey, secureToken.substring(TOKEN_ID_LENGTH)));
        } catch (Throwable e) {
            SyverioLog.error(TAG, "decryptSecureToken failed of time (" + time + ")", e);
        }
        return null;
    }

    /**
     * Replaces all three fields only when decryption succeeds; on failure the previous secure
     * token stays in place and false is returned.
     */
    boolean storeSecureToken(String secureToken, long time) {
        final Pair<String, byte[]> secureInfo = decryptSecureToken(secureToken, time);
        if (secureInfo != null) {
            secureTokenId = secureInfo.first;
            secureTokenBytes = secureInfo.second;
            secureTokenTime = time;
            return true;
        } else {
            SyverioLog.error(TAG, "decryptSecureToken failed of time");
            return false;
        }
    }

    /**
     * Restores the start values; clearSession calls this so no secure token outlives the session.
     */
    void clearSecureToken() {
        secureTokenId = "";
        secureTokenBytes = new byte[0];
        secureTokenTime = 0;
    }

    long getUserId() {
        return userId;
    }

    /**
     * Package-level getters expose the session to the rest of the package. They return what is in
     * memory and never read prefs again.
     */
    String getUserToken() {
        return userToken;
    }

    String getK2appPub() {
        return k2appPub;
    }

    String getPinToken() {
        return pinToken;
    }

    String getSecureTokenId() {
        return secureTokenId;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes to it changes the
     * stored token.
     */
    byte[] getSecureTokenBytes() {
        return secureTokenBytes;
    }

    /**
     * The state change is posted through MainThread.post, so listeners run from there. updateState
     * drops it when the state is already SIGNED_OUT.
     */
    void notifySessionExpired() {
        MainThread.post(() -> updateState(SignInState.SESSION_EXPIRED));
    }

    /**
     * Notifies listeners without going through updateState, so signInState keeps its value. This
     * is an event only, and it is sent even if the same event was sent before.
     */
    void notifyNeedVerifyOtp(){
        MainThread.post(() -> notifyListeners(SignInState.NEED_VERIFY_OTP));
    }

    void notifyNeedRegisterPhone(){
        MainThread.post(() -> notifyListeners(SignInState.NEED_REGISTER_PHONE));
    }

    /**
     * Both steps run inside the posted task. clearSession leaves signInState untouched, so the
     * check below still sees the state from before clearing and only a SIGNED_IN session moves to
     * SESSION_INVALID.
     */
    void invalidateSession() {
        MainThread.post(() -> {
            clearSession();

            if (getSignInState() == SignInState.SIGNED_IN) {
                updateState(SignInState.SESSION_INVALID);
            }
        });
    }

    /**
     * Takes a raw Callback so every operation can share it. Only SIGNED_IN passes; SESSION_EXPIRED
     * and SESSION_INVALID are rejected with notSignedInError just like SIGNED_OUT.
     */
    boolean ensureSignedIn(Callback callback) {
        if (getSignInState() == SignInState.SIGNED_IN) {
            return true;
        }

        MainThread.postError(callback, ErrorCodes.notSignedInError);
        return false;
    }

    /**
     * The single place where signInState changes after construction, which keeps the field and
     * listener notifications in step.
     */
    private void updateState(SignInState state) {
        SyverioLog.info(TAG, "updateState: " + signInState + " -> " + state);
        // Repeating the current state is logged and then dropped, so listeners never get the same
        // state twice in a row from this path.
        if (signInState == state) {
            return;
        }

        // 在無動作時不必主動發出 SESSION_EXPIRED 或 SESSION_INVALID 事件
        if (signInState == SignInState.SIGNED_OUT &&
                (state == SignInState.SESSION_EXPIRED || state == SignInState.SESSION_INVALID)) {
            return;
        }

        // The field is set before listeners run, so a listener that calls getSignInState sees the
        // new state.
        signInState = state;
        notifyListeners(state);
    }

    /**
     * Iterates the live set; a listener that adds or removes listeners while being notified would
     * change the set mid-loop.
     */
    private void notifyListeners(SignInState state) {
        for (SignInStateListener listener : listeners) {
            if (listener != null) {
                SyverioLog.info(TAG, "notify: " + listener + " -> " + state);
                listener.onSignInStateChanged(state);
            }
        }
    }

    /**
     * Only a minimum length is enforced: a PIN shorter than BasePinCodeInputView.DEFAULT_LENGTH
     * posts invalidPinError, and longer PINs are accepted, as are characters of any kind.
     */
    boolean validatePinFormat(Callback callback, String pinCode) {
        if (pinCode == null || pinCode.length() < BasePinCodeInputView.DEFAULT_LENGTH) {
            MainThread.postError(callback, ErrorCodes.invalidPinError);
            return false;
        }
        return true;
    }

    /**
     * The lock is held while a PIN request that takes it (setupPinCode, or a wallet request such as
     * the secure-token one) is in flight.
     */
    boolean checkNotLocked(Callback callback) {
        // When the lock is held, the call is refused with concurrentExecutionError instead of
        // waiting for the lock.
        if (PinLockManager.isLocked()) {
            MainThread.postError(callback, ErrorCodes.concurrentExecutionError);
            return false;
        }
        return true;
    }
}
