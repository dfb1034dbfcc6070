/*
 * Builds the encrypted payloads for the wallet APIs. A password is hashed into a chain of hex
 * SHA-256 values and AES-GCM-encrypted under a fresh random 32-character token. The token itself
 * is RSA-OAEP-encrypted with the supplied public key, so the two results are returned together.
 * AES output is the 12-byte IV followed by the ciphertext and tag, base64 encoded; decryption
 * reverses that split and strips the padding added before encryption. Every failure is logged and
 * rethrown as an unchecked RuntimeException.
 */
package com.syverio.wallet.service.util;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto util for calling wallet APIs
 */

public final class CryptoUtil {
  /**
   * Hashes the UTF-8 bytes of input into a raw 32-byte digest; a missing SHA-256 provider becomes
   * a logged RuntimeException rather than a checked exception.
   */
  public static byte[] sha256(final String input) {
    try {
      final MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(input.getBytes(StandardCharsets.UTF_8));

      return digest.digest();
    } catch (final NoSuchAlgorithmException e) {
      SyverioLog.error("CryptoUtil", "SHA-256 hash failed", e);
      throw new RuntimeException("SHA-256 hash failed");
    }
  }

  /**
   * Hex-encodes a single SHA-256 digest of input, giving 64 lowercase hex characters.
   */
  public static String doubleSha256Hex(final String input) {
    return toHex(sha256(input));
  }

  /**
   * Each 64-character hex result becomes the next input, so times = 10 applies ten SHA-256 rounds;
   * times of zero or less returns str unchanged.
   */
  public static String hashRepeatedly(String str, final int times) {
    for (int i = 0; i < times; i++) {
      str = doubleSha256Hex(str);
    }

    return str;
  }

  /**
   * The 32-character token acts as a 32-byte AES-256 key over the hashed password, and only the
   * RSA-encrypted token lets the receiver recover that key; returns (encrypted password, encrypted
   * token).
   */
  public static Pair<String, String> sealWithPassword(final String password, final String publicKeyPem) {
    final String token = randomString(32);
    final String encryptedPassword = encryptAesString(token, hashRepeatedly(password, 10));
    final String encryptedToken = encryptRsa(publicKeyPem, token);

    return Pair.create(encryptedPassword, encryptedToken);
  }

  /**
   * Both hashed passwords are encrypted under one shared token, returned as ((extra, main),
   * encrypted token).
   */
  public static Pair<Pair<String, String>, String> sealWithPasswords(final String extraPassword, final String password, final String publicKeyPem) {
    final String token = randomString(32);
    final String encryptedExtraPassword = encryptAesString(token, hashRepeatedly(extraPassword, 10));
    final String encryptedPassword = encryptAesString(token, hashRepeatedly(password, 10));
    final String encryptedToken = encryptRsa(publicKeyPem, token);

    return Pair.create(Pair.create(encryptedExtraPassword, encryptedPassword), encryptedToken);
  }

  /**
   * Each character is drawn independently and uniformly from the 62-symbol alphabet; a length of
   * zero or less yields an empty string.
   */
  public static String randomString(final int length) {
    final Random rng = new SecureRandom();
    final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    final StringBuilder token = new StringBuilder();

    while (token.length() < length) {
      final int i = rng.nextInt(alphabet.length());
      token.append(alphabet.charAt(i));
    }

    return token.toString();
  }

  /**
   * The first argument becomes the key, encoded with the platform default charset, so it must be
   * 16, 24 or 32 bytes long; a randomString(32) token gives 32 bytes.
   */
  public static String encryptAesString(final String password, final String content) {
    return encryptAes(password.getBytes(), content.getBytes());
  }

  public static String encryptAes(final byte[] password, final byte[] content) {
    try {
      final SecretKeySpec secretKeySpec = new SecretKeySpec(password, "AES");

      return encryptAesGcm(secretKeySpec, content);
    } catch (final Exception e) {
      SyverioLog.error("CryptoUtil", "AES encrypt failed", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Produces base64 (NO_WRAP) of the 12-byte IV followed by the GCM ciphertext and tag, the exact
   * layout decryptAesGcm splits apart.
   */
  public static String encryptAesGcm(final SecretKey secretKeySpec, final byte[] content) {
    try {
      // Generate a 12-byte IV
      final byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);

      final Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES_GCM);
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

      // A 64-character hash gets 16 bytes of value 16, so 80 bytes are encrypted; decryptAesGcm
      // strips them again.
      final byte[] paddedContent = pkcs7Pad(content, CIPHER_BLOCK_SIZE);
      final byte[] encryptedContent = cipher.doFinal(paddedContent);
      final byte[] ivAndContent = concatBytes(iv, encryptedContent);
      return Base64.encodeToString(ivAndContent, Base64.NO_WRAP);
    } catch (final Exception e) {
      SyverioLog.error("CryptoUtil", "AES encrypt failed", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * decrypt data with AES in GCM mode.
   *
   * @param password      AES password
   * @param base64Content base-64 encoded content
   *
   * @return decrypted content
   */
  public static byte[] decryptAes(byte[] password, String base64Content) {
    try {
      final SecretKeySpec secretKeySpec = new SecretKeySpec(password, "AES");

      return decryptAesGcm(secretKeySpec, base64Content);
    } catch (Exception e) {
      SyverioLog.error("CryptoUtil", "AES decrypt failed", e);
      throw new RuntimeException(e);
    }
  }

  public static byte[] decryptAesGcm(final SecretKey secretKeySpec, final String base64Content) {
    try {
      // Decode the base64 encoded string
      final byte[] ivAndContent = Base64.decode(base64Content, Base64.DEFAULT);
      final byte[] iv = new byte[IV_LENGTH];

      // The leading 12 bytes are the IV and the rest is ciphertext plus tag; input shorter than 12
      // bytes makes arraycopy throw, which is logged and rethrown.
      System.arraycopy(ivAndContent, 0, iv, 0, iv.length);
      final byte[] encryptedContent = new byte[ivAndContent.length - iv.length];
      System.arraycopy(ivAndContent, iv.length, encryptedContent, 0, encryptedContent.length);

      final Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES_GCM);

      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
      // GCM verifies the tag here, so a wrong key or altered data throws before any unpadding.
      final byte[] decryptedContent = cipher.doFinal(encryptedContent);
      return pkcs7Unpad(decryptedContent);
    } catch (Exception e) {
      SyverioLog.error("CryptoUtil", "AES decrypt failed", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * encrypt with RSA, with OAEP / SHA-256 / MGF1Padding Padding
   *
   * @param publicKeyPem RSA public key in PEM form
   * @param content      content to encrypt
   *
   * @return encrypted content in base64 encoding
   */
  public static String encryptRsa(final String publicKeyPem, final String content) {
    try {
      // response RSA public key starts with -----BEGIN RSA PUBLIC KEY-----
      final String publicKeyString = publicKeyPem.replace("-----BEGIN RSA PUBLIC KEY-----\n", "").replace("-----END RSA PUBLIC KEY-----", "");
      final byte[] publicKeyByte = Base64.decode(publicKeyString, Base64.DEFAULT);
      final X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyByte);
      final KeyFactory factory = KeyFactory.getInstance("RSA");
      final PublicKey publicKey = factory.generatePublic(spec);

      final Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      // Unlike the AES output, this uses Base64.DEFAULT, which wraps lines and ends with a
      // newline.
      return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    } catch (Exception e) {
      SyverioLog.error("CryptoUtil", "RSA encrypt failed", e);
      throw new RuntimeException(e);
    }
  }

  private static String toHex(byte[] array) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      String hex = Integer.toHexString(0xFF & array[i]);
      // Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is prefixed to "0a" to
      // keep two digits per byte.
      if (hex.length() == 1) {
        builder.append('0');
      }
      builder.append(hex);
    }
    return builder.toString();
  }

  /**
   * Concatenate two byte arrays.
   *
   * @param a first byte array
   * @param b second byte array
   *
   * @return concatenated byte array
   */
  private static byte[] concatBytes(byte[] a, byte[] b) {
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
      outputStream.write(a);
      outputStream.write(b);
      return outputStream.toByteArray();
    } catch (Exception e) {
      SyverioLog.error("CryptoUtil", "concatBytes failed", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Pad the input data to a multiple of blockSize. The byte array is auto padded with bytes equal to the amount of padding.
   *
   * @param data      input data
   * @param blockSize block size
   *
   * @return padded data
   */
  private static byte[] pkcs7Pad(byte[] data, int blockSize) {
    int dataLength = data.length;
    // Always adds between 1 and blockSize bytes: 64 bytes gets 16 bytes of 0x10, 70 bytes gets 10
    // bytes of 0x0A.
    int paddingLength = blockSize - (dataLength % blockSize);
    byte[] padding = new byte[paddingLength];
    Arrays.fill(padding, (byte) paddingLength);

    return concatBytes(data, padding);
  }

  /**
   * Remove the padding from the input data. The last byte gives the amount of padding.
   *
   * @param data input data
   *
   * @return unpadded data
   */
  private static byte[] pkcs7Unpad(byte[] data) {
    // The last byte's value is the count of bytes to drop, matching pkcs7Pad; 80 bytes ending in
    // 0x10 leave 64.
    int paddingLength = data[data.length - 1];
    byte[] unpaddedData = new byte[data.length - paddingLength];
    System.arraycopy(data, 0, unpaddedData, 0, unpaddedData.length);
    return unpaddedData;
  }

  private static final int IV_LENGTH = 12;
  private static final int CIPHER_BLOCK_SIZE = 16;
  private static final String TRANSFORMATION_RSA = "RSA/NONE/OAEPwithSHA-256andMGF1Padding";
  private static final String TRANSFORMATION_AES_GCM = "AES/GCM/NoPadding";
}
