/*
 * Builds the single Retrofit client for the backend once, at class load, reading the endpoint from
 * WalletSdk's configuration. Its OkHttp client chains interceptors in the order they are added:
 * identifying headers, the user token, request-body encryption keyed on that token, error-status
 * handling that drives AuthImpl session state, response-body decryption, and optional logging.
 * Requests pass through them top to bottom and responses come back in reverse order. The device id
 * and the API-code header are computed lazily and cached in static fields.
 */
package com.syverio.wallet.service.auth.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.syverio.wallet.service.BuildConfig;
import com.syverio.wallet.service.WalletSdk;
import com.syverio.wallet.service.api.Error;
import okhttp3.logging.HttpLoggingInterceptor;
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.util.SyverioLog;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helper to provide Retrofit instance for backend API
 */
class RetrofitProvider {

    private static String apiCodeHeader;
    private static String deviceId;

    /**
     * synchronized so that concurrent first requests share one id. The id is stored under "uuid"
     * in the PrefStore and read back from there on later loads of this class.
     */
    private static synchronized String getDeviceId(Context context) {
        if (RetrofitProvider.deviceId == null) {
            PrefStore prefStore = PrefsFactory.create(context);
            RetrofitProvider.deviceId = prefStore.getString("uuid", null);
            if (RetrofitProvider.deviceId == null) {
                RetrofitProvider.deviceId = UUID.randomUUID().toString();
                prefStore.putString("uuid", RetrofitProvider.deviceId);
            }
        }
        return RetrofitProvider.deviceId;
    }

    /**
     * The AES key is the SHA-256 of the user token. The body is read fully into memory and
     * replaced by the encrypted text, tagged application/octet-stream; type=encoded. Any error
     * returns null, which the caller turns into an IOException.
     */
    private static RequestBody encryptBody(RequestBody data, String key) {
        try {
            Buffer buffer = new Buffer();
            data.writeTo(buffer);
            byte[] decrypted = buffer.readByteArray();
            byte[] keyBytes = CryptoUtil.sha256(key);
            SyverioLog.debug("RetrofitProvider", "Decrypted req: "+decrypted.length+" bytes");
            String encData = CryptoUtil.encryptAes(keyBytes, decrypted);
            return RequestBody.create(MediaType.parse("application/octet-stream; type=encoded"), encData);
        } catch (Throwable e) {
            SyverioLog.error("RetrofitProvider", "Encrypting failed", e);
            return null;
        }
    }

    private static ResponseBody decryptBody(ResponseBody responseBody, String key) {
        try {
            BufferedSource src = responseBody.source();
            src.request(Long.MAX_VALUE); // request the entire body.
            String content = src.buffer().readUtf8();
            // Uses the same SHA-256-of-token key as encryptBody and labels the plaintext
            // application/json. On any error the original body object is returned.
            byte[] keyBytes = CryptoUtil.sha256(key);
            byte[] decrypted = CryptoUtil.decryptAes(keyBytes, content);
            SyverioLog.debug("RetrofitProvider", "Decrypted resp: "+decrypted.length+" bytes");
            return ResponseBody.create(MediaType.parse("application/json"), decrypted);
        } catch (Throwable e) {
            SyverioLog.error("RetrofitProvider", "Decrypting failed", e);
            return responseBody;
        }
    }

    private static final Retrofit retrofit;

    @SuppressLint("PackageManagerGetSignatures")
    private static String buildApiCode(Context context) {
        if (RetrofitProvider.apiCodeHeader == null) {
            final String apiCode = WalletSdk.getConfiguration().apiCode;
            final String pkgName = context.getPackageName();
            String sig;
            try {
                PackageInfo info = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // The fingerprint is the SHA-1 of the first signing certificate, written as
                // uppercase hex pairs joined by colons, so bytes 0x0A 0xFF give "0A:FF". A failure
                // returns "<ERROR>" without caching, so the next request tries again.
                Signature signature = info.signatures[0]; // assumed only one
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] dig = md.digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < dig.length; i++) {
                    if (i > 0) sb.append(":");
                    sb.append(String.format("%02X", dig[i]));
                }
                sig = sb.toString();
            } catch (Throwable t) {
                SyverioLog.error("RetrofitProvider", "getPackageInfo failed", t);
                return "<ERROR>";
            }
            // The header is the SHA-256 of "cbo_" + apiCode + package name + fingerprint, Base64
            // URL-safe with no padding or wrap: 32 bytes give 43 characters.
            RetrofitProvider.apiCodeHeader = Base64.encodeToString(
                    CryptoUtil.sha256(String.format("cbo_%s%s%s", apiCode, pkgName, sig)),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        }
        return RetrofitProvider.apiCodeHeader;
    }

    static {
        WalletSdk.Configuration cfg = WalletSdk.getConfiguration();
        // Throwing here fails class initialization, so WalletSdk.init must run before anything
        // touches RetrofitProvider; later references then fail with NoClassDefFoundError.
        if (cfg == null) {
            throw new IllegalStateException("Invoke Config.init() before creating instance");
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        final Context WalletCtx = WalletSdk.getContext();

        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            // Values go through Uri.encode, so spaces and non-ASCII characters, such as those in a
            // device model, become percent escapes that OkHttp accepts in headers.
            Request.Builder requestBuilder = original
                    .newBuilder()
                    .header("User-Agent", "SYVERIO-WALLET-SDK")
                    .header("X-Custom-Platform", Uri.encode( String.format("Android %s", Build.VERSION.RELEASE) ))
                    .header("X-Custom-DeviceName", Uri.encode( String.format("%s %s", Build.MANUFACTURER, Build.MODEL)) )
                    .header("X-Custom-Package", Uri.encode( WalletCtx != null ? WalletCtx.getPackageName(): "null") )
                    .header("X-Custom-BuildType", Uri.encode( BuildConfig.BUILD_TYPE) )
                    .header("X-Custom-Version", Uri.encode( BuildConfig.VERSION_NAME) )
                    .header("X-Custom-SKU", Uri.encode( BuildConfig.SKU) )
                    .header("X-Custom-DeviceId", Uri.encode(RetrofitProvider.getDeviceId(WalletCtx)) )
                    .header("X-API-VERSION", Uri.encode(BuildConfig.API_VERSION))
                    .header("X-API-CODE", Uri.encode(buildApiCode(WalletCtx)))
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });


        // Add Token
        httpClient.addInterceptor(chain -> {
            // No Auth, or a call that names its token itself (signOut, whose token is already cleared)
            if (TextUtils.isEmpty(AuthImpl.getInstance().getUserToken()) || chain.request().header("X-USER-TOKEN") != null) {
                return chain.proceed(chain.request());
            }
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("X-USER-TOKEN", AuthImpl.getInstance().getUserToken());
            Request request = requestBuilder.method(original.method(), original.body()).build();
            return chain.proceed(request);
        });

        // Request encryption is installed only when verbose logging is off, so verbose builds send
        // plain bodies.
        if(!SyverioLog.isVerboseEnabled()) {
            // Encrypting request body before send it out
            // ( if set No-Encrypt header then skip encrypt the body then remove No-Encrypt header.)
            httpClient.addInterceptor(chain  -> {
                Request original = chain.request();
                // A call opts out by setting X-OPTION: No-Encrypt; the header is stripped before
                // the request goes on.
                if("No-Encrypt".equals(original.header("X-OPTION"))) {
                    Request request = original.newBuilder().removeHeader("X-OPTION").build();
                    return chain.proceed(request);
                }

                // Without a token, or without a body, the request is sent as it is.
                if (TextUtils.isEmpty(AuthImpl.getInstance().getUserToken())) {
                    return chain.proceed(original);
                }
                if (original.body() == null) {
                    return chain.proceed(original);
                }
                RequestBody protectedBody = RetrofitProvider.encryptBody(original.body(), AuthImpl.getInstance().getUserToken());
                if (protectedBody == null) {
                    throw new IOException("Encrypting request body failed");
                }
                Request request = original.newBuilder()
                        .method(original.method(), protectedBody)
                        .build();
                return chain.proceed(request);
            });
        }

        // Handle 401-Unauthorized
        httpClient.addInterceptor(chain  -> {
            // string() consumes the body, so each branch rebuilds the response with the same bytes
            // and content type for later readers.
            Response response = chain.proceed(chain.request());
            if (response.code() == 401) {
                ResponseBody rspBody = response.body();
                String bodyStr = response.body().string();

                SyverioLog.warn("RetrofitProvider", "Token Error");
                Error error = ErrorCodes.parseError(bodyStr, response.code());
                // The code parsed from the body picks the AuthImpl notification; any code other
                // than 500, 186 or 180 invalidates the session.
                if(error.getCode() == 500)
                    AuthImpl.getInstance().notifySessionExpired();
                else if(error.getCode() == 186)
                    AuthImpl.getInstance().notifyNeedVerifyOtp();
                else if(error.getCode() == 180)
                    AuthImpl.getInstance().notifyNeedRegisterPhone();
                else
                    AuthImpl.getInstance().invalidateSession();

                response = response.newBuilder().body(ResponseBody.create(rspBody.contentType(), bodyStr.getBytes()))
                        .build();
            } else if (response.code() != 200) {
                // Every status other than 200, other 2xx codes included, is parsed here; only body
                // code 10001 invalidates the session.
                ResponseBody rspBody = response.body();
                String bodyStr = response.body().string();

                Error error = ErrorCodes.parseError(bodyStr, response.code());
                if(error.getCode() == 10001) {
                    SyverioLog.warn("RetrofitProvider", "PIN Token Error");
                    AuthImpl.getInstance().invalidateSession();
                }

                response = response.newBuilder()
                        .body(ResponseBody.create(rspBody.contentType(), bodyStr.getBytes()))
                        .build();
            }
            return response;
        });

        // Decrypt response data
        httpClient.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Responses are decrypted only while a token is set and the Content-Type carries the
            // encoded marker; anything else passes through unchanged.
            if (TextUtils.isEmpty(AuthImpl.getInstance().getUserToken())) {
                SyverioLog.debug("RetrofitProvider", "getUserToken empty: "+chain.request().url());
                return response;
            }
            if (response.body() == null) {
                SyverioLog.debug("RetrofitProvider", "null body: "+chain.request().url());
                return response;
            }
            // Decrypt when encrypted data received.
            String contentType = response.header("Content-Type");
            if (contentType != null && contentType.contains("application/octet-stream; type=encoded")) {
                // Because this interceptor is added after the status handler, it sits closer to
                // the network and decrypts the body before that handler reads it.
                ResponseBody protectedBody = RetrofitProvider.decryptBody(response.body(), AuthImpl.getInstance().getUserToken());
                return response.newBuilder().body(protectedBody).build();
            }
            SyverioLog.debug("RetrofitProvider", "Content-Type not encrypted: "+chain.request().url());
            return response;
        });

        // Added last, the logger sits nearest the network, so it prints encrypted request bodies
        // and responses that are not yet decrypted.
        if (SyverioLog.isTraceEnabled()) {
            // Request/Response logging
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(SyverioLog.formatTag("Http"), message));
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }

        // Reads and writes may each stall for up to 120 seconds before the call fails.
        httpClient.readTimeout(120, TimeUnit.SECONDS);
        httpClient.writeTimeout(120, TimeUnit.SECONDS);


        retrofit = new Retrofit.Builder()
                .baseUrl(cfg.endPoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        // The API-code header is built on the first request, inside the header interceptor, rather
        // than here.
        apiCodeHeader = null;
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
