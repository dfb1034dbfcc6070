/*
 * Stand-in for the wallet backend, which can't be had here: the backend is a server that commands
 * other machines and a sign-in service. This is a plain HTTP server on 127.0.0.1 (OkHttp's
 * MockWebServer) that answers exactly the paths of the SDK's AuthApi and WalletApi, keeps
 * accounts, wallets and transactions in memory, and checks what the SDK seals for real. The tests
 * and the example run the SDK against it; it is no part of the library.
 */
package com.syverio.wallet.standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.util.Totp;

import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Backend {

    // Error codes of the backend; the session codes 500, 186 and 180 and the pin token code 10001
    // are the ones the SDK reacts to.
    static final int WRONG_PASSWORD = 101;
    static final int ACCOUNT_EXISTS = 102;
    static final int WRONG_OTP = 103;
    static final int BIOMETRIC_REFUSED = 104;
    static final int SECURE_TOKEN_REFUSED = 105;
    static final int WRONG_ANSWERS = 106;
    static final int WRONG_RECOVERY_CODE = 107;
    static final int INVALID_PARAMETER = 112;
    static final int NEED_REGISTER_PHONE = 180;
    static final int NEED_VERIFY_OTP = 186;
    static final int ACCOUNT_REVOKED = 197;
    static final int NOT_FOUND = 404;
    static final int SESSION_EXPIRED = 500;
    static final int PIN_TOKEN_ERROR = 10001;
    static final int WRONG_PIN = 10002;

    /** The fixed time at which the SDK seals a stored secure token (buildSecureTokenPayload). */
    static final long SECURE_TOKEN_SEAL_TIME = 1557139487000L;
    private static final String ENCODED = "application/octet-stream; type=encoded";

    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static Backend instance;

    /** Starts the stand-in once per class loader, on a free port of 127.0.0.1. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            QUIET.setLevel(Level.WARNING);
            Backend backend = new Backend();
            backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
            instance = backend;
        }
        return instance;
    }

    /** The base URL to give the SDK's Configuration. */
    public String url() {
        return server.url("/").toString();
    }

    /** The code of the last SMS or mail the backend sent, as the user would read it. */
    public synchronized String lastSms() {
        return lastSms;
    }

    final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final String k2appPub;
    private final KeyPair k2app;
    private final AtomicLong ids = new AtomicLong(1000);
    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private String lastSms;

    private Backend() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        k2app = generator.generateKeyPair();
        k2appPub = pem(k2app.getPublic());
        data = gson.fromJson(new InputStreamReader(
                Backend.class.getResourceAsStream("/standin-data.json"), StandardCharsets.UTF_8), JsonObject.class);
        AccountRoutes.register(this);
        WalletRoutes.register(this);
        TransactionRoutes.register(this);
        WalletConnectRoutes.register(this);
        DeviceRoutes.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (Backend.this) {
                    return handle(request);
                }
            }
        });
    }

    /** An account with its session and everything the backend keeps for it. */
    static final class Account {
        long id;
        String name;
        String passwordHash;
        Map<String, String> params = new HashMap<>();
        boolean revoked;
        String userToken;
        String pinToken;
        String pinHash;
        String referralCode;
        String linkedReferralCode;
        String realName;
        String phone;
        String countryCode;
        boolean smsVerified;
        String pushToken;
        String[] questions;
        String[] answers;
        String recoveryCode;
        int forgotCount;
        JsonObject kyc;
        PublicKey bioKey;
        int deviceType;
        final Map<String, String> otps = new HashMap<>();
        final List<String> actionTokens = new ArrayList<>();
        final Map<String, byte[]> secureTokens = new HashMap<>();
        final List<JsonObject> wallets = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        final List<JsonObject> records = new ArrayList<>();
        final List<JsonObject> tenders = new ArrayList<>();
    }

    /** An error answer: the HTTP status and the body {"code":…,"message":…}. */
    static final class Fault extends RuntimeException {
        final int status;
        final int code;

        Fault(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Fault invalid(String message) {
        return new Fault(400, INVALID_PARAMETER, message);
    }

    static Fault notFound(String what) {
        return new Fault(404, NOT_FOUND, what + " not found");
    }

    /** One request: its signed-in account (null on the open paths), user token, path values and body. */
    static final class Req {
        final Account user;
        final String token;
        final JsonObject body;
        final HttpUrl url;
        private final Map<String, String> params;

        Req(Account user, String token, JsonObject body, HttpUrl url, Map<String, String> params) {
            this.user = user;
            this.token = token;
            this.body = body;
            this.url = url;
            this.params = params;
        }

        String path(String name) {
            return params.get(name);
        }

        long pathLong(String name) {
            return Long.parseLong(params.get(name));
        }

        String query(String name) {
            return url.queryParameter(name);
        }

        List<String> queries(String name) {
            return url.queryParameterValues(name);
        }

        String str(String name) {
            return Backend.str(body, name);
        }

        long num(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsLong() : 0;
        }

        JsonObject obj(String name) {
            return body.has(name) && body.get(name).isJsonObject() ? body.getAsJsonObject(name) : null;
        }
    }

    interface Handler {
        Object handle(Req request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            while (m.find()) {
                names.add(m.group(1));
            }
            this.pattern = Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)"));
        }
    }

    void get(String path, Handler handler) {
        routes.add(new Route("GET", path, false, handler));
    }

    void post(String path, Handler handler) {
        routes.add(new Route("POST", path, false, handler));
    }

    void delete(String path, Handler handler) {
        routes.add(new Route("DELETE", path, false, handler));
    }

    /** A path that needs no session; it is answered in plain JSON. */
    void open(String path, Handler handler) {
        routes.add(new Route("POST", path, true, handler));
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        String token = request.getHeader("X-USER-TOKEN");
        Account user = null;
        try {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!route.method.equals(request.getMethod()) || !m.matches()) {
                    continue;
                }
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < route.names.size(); i++) {
                    params.put(route.names.get(i), m.group(i + 1));
                }
                if (!route.open) {
                    user = signedIn(token, path);
                }
                String text = request.getBody().readUtf8();
                String type = request.getHeader("Content-Type");
                if (token != null && type != null && type.contains(ENCODED)) {
                    text = new String(CryptoUtil.decryptAes(CryptoUtil.sha256(token), text), StandardCharsets.UTF_8);
                }
                JsonObject body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
                Object answer = route.handler.handle(new Req(user, token, body, url, params));
                String json = gson.toJson(answer == null ? new JsonObject() : answer);
                if (user == null) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
                }
                return new MockResponse().setHeader("Content-Type", ENCODED)
                        .setBody(CryptoUtil.encryptAes(CryptoUtil.sha256(token), json.getBytes(StandardCharsets.UTF_8)));
            }
            throw new Fault(404, NOT_FOUND, "No such path: " + request.getMethod() + " " + path);
        } catch (Fault fault) {
            return error(fault.status, fault.code, fault.getMessage());
        } catch (Exception e) {
            return error(400, INVALID_PARAMETER, String.valueOf(e));
        }
    }

    private MockResponse error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    /**
     * The account of a user token: 401 with code 500 for a token the backend does not know, 197
     * for a revoked account; an account that asked for SMS verification gets 180 until it has
     * registered a phone and 186 until it has verified it, except on the user and OTP paths.
     */
    private Account signedIn(String token, String path) {
        Account account = token == null ? null : sessions.get(token);
        if (account == null) {
            throw new Fault(401, SESSION_EXPIRED, "Session expired");
        }
        if (account.revoked) {
            throw new Fault(401, ACCOUNT_REVOKED, "Account is revoked");
        }
        if ("true".equals(account.params.get("sms_verify")) && !account.smsVerified
                && !path.startsWith("v1/user/") && !path.startsWith("v1/otp/")) {
            throw account.phone == null ? new Fault(401, NEED_REGISTER_PHONE, "Register a phone number")
                    : new Fault(401, NEED_VERIFY_OTP, "Verify the OTP");
        }
        return account;
    }

    // ---- Helpers shared by the routes ----

    long nextId() {
        return ids.incrementAndGet();
    }

    static String str(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    static String random(int length) {
        return CryptoUtil.randomString(length);
    }

    static String pem(PublicKey key) {
        return "-----BEGIN RSA PUBLIC KEY-----\n" + Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)
                + "\n-----END RSA PUBLIC KEY-----";
    }

    static PublicKey publicKey(String pem) throws Exception {
        String body = pem.replace("-----BEGIN RSA PUBLIC KEY-----", "").replace("-----END RSA PUBLIC KEY-----", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
    }

    /** An answer of one field. */
    static JsonObject answer(String name, Object value) {
        JsonObject answer = new JsonObject();
        answer.add(name, new Gson().toJsonTree(value));
        return answer;
    }

    /** A JSON array of the given elements. */
    JsonElement tree(Object value) {
        return gson.toJsonTree(value);
    }

    /** Sends a fresh code, as an SMS or mail would, and returns it. */
    synchronized String sendCode() {
        lastSms = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        return lastSms;
    }

    /** Issues an action token of the account and sends its SMS code. */
    String issueOtp(Account account) {
        String actionToken = random(32);
        account.otps.put(actionToken, sendCode());
        return actionToken;
    }

    void checkOtp(Account account, String actionToken, String code) {
        if (!code.equals(account.otps.remove(actionToken))) {
            throw new Fault(400, WRONG_OTP, "Wrong OTP code");
        }
    }

    /** RSA-OAEP (SHA-256, MGF1 SHA-256) with the backend's private key, as CryptoUtil.encryptRsa seals. */
    String unsealRsa(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.DECRYPT_MODE, k2app.getPrivate(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** Opens the sealed PIN of a payload (CryptoUtil.sealWithPassword): the PIN's 10-fold hash. */
    String pinHash(JsonObject pin) throws Exception {
        return aesOpen(unsealRsa(str(pin, "sealedKey")), str(pin, "sealedPin"));
    }

    /** The content that encryptAesString(token, content) sealed. */
    static String aesOpen(String token, String sealed) {
        return new String(CryptoUtil.decryptAes(token.getBytes(StandardCharsets.UTF_8), sealed), StandardCharsets.UTF_8);
    }

    void checkPinToken(Account account, JsonObject pin) throws Exception {
        if (!account.pinToken.equals(unsealRsa(str(pin, "encryptedPinToken")))) {
            throw new Fault(400, PIN_TOKEN_ERROR, "PIN token mismatch");
        }
    }

    /**
     * Checks a PIN payload as the SDK builds it (WalletsImpl.buildPinPayload and
     * buildSecureTokenPayload, AuthImpl.buildEncryptedPin): the current pin token, then the PIN
     * (or, with no sealed key, the stored secure token), then the SMS code or the biometric
     * signature of the action token when the payload carries one.
     */
    void checkPin(Account account, JsonObject pin) throws Exception {
        if (pin == null) {
            throw invalid("PIN payload missing");
        }
        checkPinToken(account, pin);
        if (str(pin, "sealedKey").isEmpty()) {
            checkSecureToken(account, str(pin, "sealedPin"));
        } else if (account.pinHash == null
                || !account.pinHash.equals(pinHash(pin))) {
            throw new Fault(400, WRONG_PIN, "Wrong PIN");
        }
        String actionToken = str(pin, "actionToken");
        if (!str(pin, "otpCode").isEmpty()) {
            checkOtp(account, actionToken, str(pin, "otpCode"));
        } else if (!str(pin, "signature").isEmpty()) {
            checkBiometric(account, actionToken, str(pin, "signature"));
        }
    }

    /** A new pin token, as every PIN request whose answer carries one rotates it. */
    String rotatePinToken(Account account) {
        account.pinToken = random(32);
        return account.pinToken;
    }

    void checkBiometric(Account account, String actionToken, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        boolean valid = false;
        if (account.bioKey != null && account.actionTokens.remove(actionToken)) {
            verifier.initVerify(account.bioKey);
            verifier.update(actionToken.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        if (!valid) {
            throw new Fault(400, BIOMETRIC_REFUSED, "Biometric signature refused");
        }
    }

    /**
     * A secure token as AuthImpl.decryptSecureToken reads it: a 32-character base-32 id, then the
     * secret sealed with AES-GCM keyed by SHA-256 of the 8-digit TOTP of the id at expireTime.
     */
    String issueSecureToken(Account account, long expireTime) throws Exception {
        String id = random32Base32();
        byte[] secret = CryptoUtil.randomString(32).getBytes(StandardCharsets.UTF_8);
        account.secureTokens.put(id, secret);
        return id + CryptoUtil.encryptAes(CryptoUtil.sha256(Totp.generate(id, expireTime, 30)), secret);
    }

    private void checkSecureToken(Account account, String sealed) {
        for (Map.Entry<String, byte[]> entry : account.secureTokens.entrySet()) {
            try {
                byte[] key = CryptoUtil.sha256(Totp.generate(entry.getKey(), SECURE_TOKEN_SEAL_TIME, 30));
                if (Arrays.equals(entry.getValue(), CryptoUtil.decryptAes(key, sealed))) {
                    return;
                }
            } catch (Exception ignored) {
                // another token's key
            }
        }
        throw new Fault(400, SECURE_TOKEN_REFUSED, "Secure token refused");
    }

    private static String random32Base32() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        java.security.SecureRandom rng = new java.security.SecureRandom();
        StringBuilder id = new StringBuilder();
        while (id.length() < 32) {
            id.append(alphabet.charAt(rng.nextInt(alphabet.length())));
        }
        return id.toString();
    }

    /** A signature that only this wallet gives this data: HMAC-SHA256 under a key of the backend's, hex. */
    String sign(JsonObject wallet, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(k2app.getPrivate().getEncoded(), "HmacSHA256"));
        return "0x" + hex(mac.doFinal((wallet.get("walletId").getAsLong() + ":" + data).getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** The account's wallet of that id, or 404. */
    static JsonObject wallet(Account account, long walletId) {
        for (JsonObject wallet : account.wallets) {
            if (wallet.get("walletId").getAsLong() == walletId) {
                return wallet;
            }
        }
        throw notFound("Wallet " + walletId);
    }

    /** The account's wallet of that currency, or 404. */
    static JsonObject walletOf(Account account, long currency) {
        for (JsonObject wallet : account.wallets) {
            if (wallet.get("currency").getAsLong() == currency) {
                return wallet;
            }
        }
        throw notFound("Wallet of currency " + currency);
    }

    /** The catalogue entry of a currency, or 404. */
    JsonObject currency(long currency, String tokenAddress) {
        for (JsonElement element : data.getAsJsonArray("currencies")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("currency").getAsLong() == currency && str(item, "tokenAddress").equals(tokenAddress)) {
                return item;
            }
        }
        throw notFound("Currency " + currency + "/" + tokenAddress);
    }
}
