/*
 * Creates an RSA signing key in the Android keystore under a caller-chosen alias and exports its
 * public key as text. Later it signs a message with that key, once the user passes a biometric
 * prompt. createKeys must have run for an alias before signWithBiometric can use it.
 * signWithBiometric initializes a SHA256withRSA Signature with the stored private key and hands it
 * to the prompt as a CryptoObject. The callback from createAuthCallback then finishes the
 * signature and reports the Base64 result, or an error code, through CreateSignatureCallback.
 * createKeys, doesBiometricKeyExist and deleteBiometricKey log exceptions and return null or false
 * instead of throwing.
 */
package com.syverio.wallet.service.auth.impl;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.syverio.wallet.service.util.SyverioLog;
import com.syverio.wallet.service.util.MainThread;
import com.syverio.wallet.service.view.CreateSignatureCallback;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.security.auth.x500.X500Principal;

public class BiometricUtil {
    /**
     * One shared thread runs all prompt callbacks, so results from overlapping prompts arrive one
     * after another.
     */
    private static final ExecutorService PROMPT_EXECUTOR = Executors.newSingleThreadExecutor();

    public static boolean isSensorAvailable(Context context) {
        try {
            // Returns true only on API 23 and up when canAuthenticate reports BIOMETRIC_SUCCESS.
            // Any other code, an older system or an exception gives false after logging.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricManager biometricManager = BiometricManager.from(context);
                int canAuthenticate = biometricManager.canAuthenticate();
                switch (canAuthenticate) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        return true;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    default:
                        SyverioLog.debug("BiometricUtil", "isSensorAvailable false:" + canAuthenticate);
                        break;
                }
            } else {
                SyverioLog.debug("BiometricUtil", "isSensorAvailable Unsupported android version:" + Build.VERSION.SDK_INT);
            }
        } catch ( Exception e) {
            SyverioLog.error("BiometricUtil", "isSensorAvailable error", e);
        }
        return false;
    }

    public static String createKeys(String keyName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Deleting the alias first means each call leaves a freshly generated key pair
                // under that name.
                deleteBiometricKey(keyName);
                KeyPairGenerator kpg;
                // Create the keys
                kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // Start key generation
                Calendar cal = Calendar.getInstance (Locale.ENGLISH);
                Date notBefore = cal.getTime ();
                cal = Calendar.getInstance (Locale.ENGLISH);
                // The self-signed certificate the keystore attaches is valid from now until 100
                // years later.
                cal . add (Calendar.YEAR,100);
                Date notAfter = cal.getTime ();
                // The key can only sign with SHA-256 and PKCS#1 padding. Each use of the private
                // key needs the user to authenticate, which is why signing goes through the
                // prompt's CryptoObject.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN);
                KeyGenParameterSpec spec = builder.setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setCertificateSubject(new X500Principal("CN="+keyName))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setCertificateNotBefore(notBefore)
                        .setCertificateNotAfter(notAfter)
                        .setKeySize(4096)
                        .setUserAuthenticationRequired(true)
                        .build();
                kpg.initialize(spec);
                // Get the pair of public and private keys
                KeyPair kp = kpg.generateKeyPair();
                PublicKey publicKey = kp.getPublic();
                // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, which are Base64-encoded
                // on one line between the two marker lines. Below API 23, or on any error, the
                // method returns null.
                byte[] publicKeyEncoded = publicKey.getEncoded();
                return "-----BEGIN RSA PUBLIC KEY-----\n"+
                        Base64.encodeToString(publicKeyEncoded, Base64.NO_WRAP)+"\n-----END RSA PUBLIC KEY-----";
            }
        } catch ( Exception e) {
            SyverioLog.error("BiometricUtil", "createKeys error", e);
        }
        return null;
    }

    protected static BiometricPrompt.AuthenticationCallback createAuthCallback(String message, CreateSignatureCallback callback) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(
                    int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The third argument is true only when the user dismissed the prompt or pressed
                // the negative button, so callers can tell a cancel from a failure.
                callback.onCreateSignatureFail(errorCode, errString, errorCode == BiometricPrompt.ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON );
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                try {
                    Signature sig = result.getCryptoObject().getSignature();
                    // getBytes encodes the message in the platform default charset.
                    sig.update(message.getBytes());
                    // Base64.DEFAULT breaks lines every 76 characters; stripping \r and \n leaves
                    // one continuous string.
                    String signature = Base64.encodeToString(sig.sign(),
                            Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
                    callback.onCreateSignatureSuccess(signature);
                } catch (Exception ex) {
                    // Any failure while signing reports -1 with the exception message and a
                    // non-cancel flag.
                    callback.onCreateSignatureFail(
                            -1, ex.getMessage(), false );
                }
            }
        };

    }

    /**
     * Callbacks arrive on one shared single-thread executor, not on the main thread. Code -2 is
     * reported below API 23, and -1 when key loading or prompt setup throws.
     */
    public static void signWithBiometric(final String keyName, final FragmentActivity activity, final String title,
                                         final String subTitle, final String message, final CreateSignatureCallback callback) {
        // runs on mainthread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MainThread.post(() -> {
                try {
                    // The Signature is initialized with the private key before the prompt, but the
                    // keystore only lets it sign after the prompt's authentication succeeds.
                    Signature sig = Signature.getInstance("SHA256withRSA");
                    KeyStore keyStore;
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // KeyStore.getKey returns null for an alias that does not exist, so createKeys
                    // must have run for this keyName.
                    PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyName, null);
                    sig.initSign(privateKey);
                    BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(sig);
                    BiometricPrompt.AuthenticationCallback authCallback = createAuthCallback(message, callback);
                    BiometricPrompt prompt = new BiometricPrompt(activity, PROMPT_EXECUTOR, authCallback);
                    // subTitle becomes the negative button text. With device credentials
                    // disallowed, AndroidX requires that text to be non-empty and build throws
                    // otherwise, which the catch reports as -1.
                    BiometricPrompt.PromptInfo info =  new BiometricPrompt.PromptInfo.Builder()
                            .setDeviceCredentialAllowed(false)
                            .setNegativeButtonText(subTitle)
                            .setTitle(title)
                            .build();
                    prompt.authenticate(info, cryptoObject);
                } catch (Exception e) {
                    callback.onCreateSignatureFail(-1, e.getMessage(), false );
                }
            });
        } else {
            // Below API 23 the callback runs at once on the caller's thread.
            callback.onCreateSignatureFail(-2, "Cannot generate keys on android versions below 6.0", false);
        }
    }

    protected static boolean doesBiometricKeyExist(String keyName) {
        boolean result = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Any keystore error is logged and reported as false, the same as an absent alias.
            result = keyStore.containsAlias(keyName);
        } catch (Exception e) {
            SyverioLog.error("BiometricUtil", "doesBiometricKeyExist error", e);
        }
        return result;
    }

    protected static boolean deleteBiometricKey(String keyName) {
        boolean success = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Returns true once deleteEntry returns, and false after logging any exception.
            keyStore.deleteEntry(keyName);
            success = true;
        } catch (Exception e) {
            SyverioLog.error("BiometricUtil", "doesBiometricKeyExist error", e);
        }
        return success;
    }
}
