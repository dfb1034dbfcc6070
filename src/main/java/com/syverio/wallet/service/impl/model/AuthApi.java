/*
 * Each method maps one account operation to a path under the configured endpoint and returns a
 * Retrofit Call. Nothing is sent until the Call is executed or enqueued, and a Call runs only
 * once, so each request needs a new Call from this interface. Paths are relative, so they resolve
 * against the endpoint's base URL, and every response body is converted into the named response
 * class.
 */
package com.syverio.wallet.service.impl.model;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account endpoints of the wallet backend, relative to the configured endpoint.
 */
public interface AuthApi {

    @GET("v1/user/state")
    Call<UserStateResponse> getUserState();

    @POST("v1/kyc")
    Call<CreateKycResponse> createKyc(@Body CreateKycRequest request);

    @GET("v1/kyc/access-token")
    Call<KycAccessTokenResponse> getKycAccessToken();

    @GET("v1/kyc/share-token")
    Call<KycShareTokenResponse> getKycShareToken();

    @GET("v1/kyc/setting")
    Call<CheckKycSettingResponse> checkKycSetting();

    @GET("v1/kyc/applicant-status")
    Call<ApplicantStatusResponse> getApplicantStatus();

    /**
     * keyword is sent as a URL-encoded query parameter rather than in a body.
     */
    @GET("v1/users/search")
    Call<SearchUserResponse> searchUser(@Query("keyword") String keyword);

    @POST("v1/user/real-name")
    Call<UpdateRealNameResponse> updateRealName(@Body UpdateRealNameRequest request);

    @POST("v1/sign-in")
    Call<SignInResponse> signIn(@Body SignInRequest request);

    @POST("v1/sign-up")
    Call<SignUpResponse> signUp(@Body SignUpRequest request);

    /**
     * The only method here with an explicit header: the user token is passed per call, and the
     * reply is read as a plain Object.
     */
    @POST("v1/sign-out")
    Call<Object> signOut(@Header("X-USER-TOKEN") String userToken);

    /**
     * Every v1/pin endpoint is a POST with a request body, except the GET of the restore
     * questions.
     */
    @POST("v1/pin/setup")
    Call<SetupPinCodeResponse> setupPinCode(@Body SetupPinCodeRequest request);

    @POST("v1/pin/backup-challenge")
    Call<SetupBackupChallengeResponse> setupBackupChallenge(@Body SetupBackupChallengeRequest request);

    @POST("v1/pin/restore")
    Call<RestorePinCodeResponse> restorePinCode(@Body RestorePinCodeRequest request);

    @POST("v1/pin/change")
    Call<ChangePinCodeResponse> changePinCode(@Body ChangePinCodeRequest request);

    /**
     * Sends an empty ForgotPinCodeRequest body; the answer carries handleNum.
     */
    @POST("v1/pin/forgot")
    Call<ForgotPinCodeResponse> forgotPinCode(@Body ForgotPinCodeRequest request);

    @POST("v1/pin/recover")
    Call<RecoverPinCodeResponse> recoverPinCode(@Body RecoverPinCodeRequest request);

    @POST("v1/pin/recovery-code")
    Call<VerifyRecoveryCodeResponse> verifyRecoveryCode(@Body VerifyRecoveryCodeRequest request);

    /**
     * The same path serves two methods: GET fetches the questions and the POST below sends the
     * answers.
     */
    @GET("v1/pin/restore-questions")
    Call<RestoreQuestionsResponse> getRestoreQuestions();

    @POST("v1/pin/restore-questions")
    Call<VerifyRestoreQuestionsResponse> verifyRestoreQuestions(@Body VerifyRestoreQuestionsRequest request);

    @POST("v1/pin/validate")
    Call<ValidatePinCodeResponse> validatePinCode(@Body ValidatePinCodeRequest request);

    @POST("v1/user/push-token")
    Call<SetPushDeviceTokenResponse> setPushDeviceToken(@Body SetPushDeviceTokenRequest request);

    @POST("v1/user/phone")
    Call<RegisterPhoneNumberResponse> registerPhoneNumber(@Body RegisterPhoneNumberRequest request);

    @POST("v1/user/referral-code")
    Call<RegisterReferralCodeResponse> registerReferralCode(@Body RegisterReferralCodeRequest request);

    @POST("v1/otp/verify")
    Call<VerifyOtpResponse> verifyOtp(@Body VerifyOtpRequest request);

    @POST("v1/user/revoke")
    Call<RevokeUserResponse> revokeUser(@Body RevokeUserRequest request);
}
