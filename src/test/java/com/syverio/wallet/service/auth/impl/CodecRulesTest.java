/*
 * Checks the pure helpers that every request relies on, without a backend: ErrorCodes.parseError
 * turning a body and HTTP status into an Error, CryptoUtil's PIN sealing, AES round trip and
 * repeated hashing, and Totp code generation. Each test is independent, and the RSA key pair and
 * AES keys are made on the spot.
 */
package com.syverio.wallet.service.auth.impl;

import android.util.Base64;
import android.util.Pair;

import com.syverio.wallet.service.api.Error;
import com.syverio.wallet.service.util.CryptoUtil;
import com.syverio.wallet.service.util.Totp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The error parsing, ciphers and one-time codes that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class CodecRulesTest {

    /**
     * Compares code and message together, since parseError's branches differ in both.
     */
    private static void assertError(Error error, int code, String message) {
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
    }

    @Test
    public void parseErrorBranches() {
        // Null, an empty object and non-JSON text all fall back to -1, with the status and raw
        // body in the message; for example, status 502 with body Bad gateway gives Unknown (502)
        // <Bad gateway>.
        assertError(ErrorCodes.parseError(null, 502), -1, "Unknown (502) <null>");
        assertError(ErrorCodes.parseError("{}", 500), -1, "Unknown (500) <{}>");
        assertError(ErrorCodes.parseError("Bad gateway", 502), -1, "Unknown (502) <Bad gateway>");
        // A message without a code keeps -1; code -1 with insufficient funds is mapped by its
        // message to 801, while any other message keeps -1.
        assertError(ErrorCodes.parseError("{\"message\":\"Oops\"}", 400), -1, "Oops");
        assertError(ErrorCodes.parseError("{\"code\":-1,\"message\":\"insufficient funds\"}", 400), 801, "insufficient funds");
        assertError(ErrorCodes.parseError("{\"code\":-1,\"message\":\"Other\"}", 400), -1, "Other");
        // Code 197 yields the shared accountRevokedError instance itself, as assertSame checks, so
        // it can be compared by identity.
        assertSame(ErrorCodes.accountRevokedError, ErrorCodes.parseError("{\"code\":197,\"message\":\"gone\"}", 401));
        // The detail field is readable only on ApiErrorImpl, hence the cast.
        Error error = ErrorCodes.parseError("{\"code\":112,\"message\":\"Bad\",\"detail\":\"name\"}", 400);
        assertError(error, 112, "Bad");
        assertEquals("name", ((ApiErrorImpl) error).getDetail());
    }

    @Test
    public void sealedPinOpensWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, wrapped here in PEM lines for
        // sealWithPassword.
        String pem = "-----BEGIN RSA PUBLIC KEY-----\n"
                + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP) + "\n-----END RSA PUBLIC KEY-----";

        Pair<String, String> sealed = CryptoUtil.sealWithPassword("135790", pem);
        // sealed.second is the Base64 RSA-OAEP ciphertext of a 32-byte token, opened here with
        // SHA-256 and MGF1-SHA-256; the token is then the AES key for sealed.first, which holds
        // the PIN hashed 10 times.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] token = rsa.doFinal(Base64.decode(sealed.second, Base64.DEFAULT));
        assertEquals(32, token.length);
        String hash = new String(CryptoUtil.decryptAes(token, sealed.first), StandardCharsets.UTF_8);
        assertEquals(CryptoUtil.hashRepeatedly("135790", 10), hash);
        // Each round hashes the previous round's hex text.
        assertEquals("dfe7a23fefeea519e9bbfdd1a6be94c4b2e4529dd6b7cbea83f9959c2621b13c",
                CryptoUtil.hashRepeatedly("abc", 2));
    }

    @Test
    public void aesGcmRoundTripAndWrongKey() {
        byte[] key = CryptoUtil.sha256("user-token");
        // Lengths 0, 16 and 20 give sealed sizes 12+16+16=44, 12+32+16=60 and 12+32+16=60, because
        // a whole padding block is added when the length is a multiple of 16.
        for (int length : new int[]{0, 16, 20}) {
            byte[] content = new byte[length];
            Arrays.fill(content, (byte) 7);
            String sealed = CryptoUtil.encryptAes(key, content);
            // 12-byte IV, the PKCS#7-padded content, and the 16-byte tag.
            assertEquals(12 + (length / 16 + 1) * 16 + 16, Base64.decode(sealed, Base64.DEFAULT).length);
            assertArrayEquals(content, CryptoUtil.decryptAes(key, sealed));
        }
        String sealed = CryptoUtil.encryptAes(key, "secret".getBytes(StandardCharsets.UTF_8));
        try {
            // A key derived from another token must throw rather than return content.
            CryptoUtil.decryptAes(CryptoUtil.sha256("other-token"), sealed);
            fail("a wrong key opened the content");
        } catch (RuntimeException expected) {
            // the GCM tag does not match
        }
    }

    @Test
    public void totpMatchesRfc6238() throws Exception {
        // Times and codes are checked pairwise; generate takes milliseconds, so the seconds are
        // scaled by 1000, with a 30-second step.
        String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"; // "12345678901234567890"
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(codes[i], Totp.generate(secret, times[i] * 1000, 30));
        }
        // Lowercase letters and trailing = padding in the secret are accepted and give the same
        // code at 59 seconds.
        assertEquals("94287082", Totp.generate(secret.toLowerCase() + "====", 59000, 30));
    }
}
