package com.syverio.wallet.service.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Totp@8 code generator
 */

public class Totp {

  /**
   * Returns 8-digit TOTP code for the given secret key and time
   *
   * @param secret        the base32 encoded secret key seed
   * @param msSinceEpoch  the time in milliseconds since the epoch (used as the "moving factor")
   * @param timeStepInSec time step in seconds (TOTP "X")
   *
   * @return TOTP at the specified time
   *
   * @throws InvalidKeyException      if the key is invalid
   * @throws NoSuchAlgorithmException if SHA-1 is not supported
   */
  public static String generate(String secret, long msSinceEpoch, int timeStepInSec) throws InvalidKeyException, NoSuchAlgorithmException {
    // The result is always eight digits; a value like 1234 is returned as "00001234".
    long hotp = computeHotp(secret, msSinceEpoch, timeStepInSec);
    return padDigits(hotp, digitCount);
  }

  /**
   * Returns the HOTP for the given secret key and time
   *
   * @param secret        the base32 encoded secret key seed
   * @param msSinceEpoch  the time in milliseconds since the epoch (used as the "moving factor")
   * @param timeStepInSec time step in seconds (TOTP "X")
   *
   * @return TOTP at the specified time
   *
   * @throws InvalidKeyException      if the key is invalid
   * @throws NoSuchAlgorithmException if SHA-1 is not supported
   */
  public static long computeHotp(final String secret, final long msSinceEpoch, final int timeStepInSec) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] key = decodeBase32(secret);
    byte[] data = new byte[8];
    // The time-step counter. For example, 59000 ms with a 30 s step gives counter 1.
    long value = msSinceEpoch / 1000;
    value /= timeStepInSec;
    // Writes the counter big-endian into 8 bytes, so data[7] holds the lowest byte. A counter of
    // zero or less leaves all eight bytes zero.
    for (int i = 7; value > 0; i--) {
      data[i] = (byte) (value & 0xFF);
      value >>= 8;
    }
    SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(signKey);
    byte[] hash = mac.doFinal(data);
    // The low nibble of the last byte picks an offset from 0 to 15. Reading 4 bytes then reaches
    // at most index 18, which is inside the 20-byte SHA-1 output.
    int offset = hash[hash.length - 1] & 0xF;
    long truncatedHash = 0;
    for (int i = offset; i < offset + 4; ++i) {
      truncatedHash <<= 8;
      truncatedHash |= (hash[i] & 0xFF);
    }
    // Clears the sign bit, and the modulo below leaves at most 8 decimal digits.
    truncatedHash &= 0x7FFFFFFF;
    truncatedHash %= 100000000;
    return truncatedHash;
  }

  /** Pads digits with zeroes from the left */
  static String padDigits(long number, int numDigits) {
    String paddedString = Long.toString(number);
    if (paddedString.length() >= numDigits) {
      return paddedString;
    }
    StringBuilder builder = new StringBuilder(numDigits);
    builder.append(zeroPadding, 0, numDigits - paddedString.length());
    builder.append(paddedString);
    return builder.toString();
  }

  /** Decodes base32 alphabet. */
  static byte[] decodeBase32(String encoded) {
    int buffer = 0;
    int next = 0;
    int currentByte = 0;
    // Each character carries 5 bits, so the buffer is rounded up to whole bytes. For example, 16
    // characters give 10 bytes.
    byte[] output = new byte[(encoded.length() * 5 + 7) / 8];
    for (int i = 0; i < encoded.length(); i++) {
      char ch = encoded.charAt(i);
      final int b;
      // Letters match in either case, and '2' to '7' map to values 26 to 31.
      if (ch >= 'a' && ch <= 'z') {
        b = ch - 'a';
      } else if (ch >= 'A' && ch <= 'Z') {
        b = ch - 'A';
      } else if (ch >= '2' && ch <= '7') {
        b = 26 /* size of alphabet */ + ch - '2';
      } else if (ch == '=') {
        // '=' ends decoding and resets the state, so a partly filled byte left before it is
        // dropped.
        currentByte = 0;
        break;
      } else {
        throw new IllegalArgumentException("Invalid base-32 character: " + ch);
      }

      // Eight characters make 40 bits, or 5 bytes. The state tracks which of the 8 positions the
      // current character fills.
      switch (currentByte) {
        case 0:
          buffer = (b & 0x1F) << 3;
          currentByte = 1;
          break;
        case 1:
          output[next++] = (byte) (buffer | ((b & 0x1C) >> 2));
          buffer = (b & 3) << 6;
          currentByte = 2;
          break;
        case 2:
          buffer |= (b & 0x1F) << 1;
          currentByte = 3;
          break;
        case 3:
          output[next++] = (byte) (buffer | ((b & 0x10) >> 4));
          buffer = (b & 0xF) << 4;
          currentByte = 4;
          break;
        case 4:
          output[next++] = (byte) (buffer | ((b & 0x1E) >> 1));
          buffer = (b & 1) << 7;
          currentByte = 5;
          break;
        case 5:
          buffer |= (b & 0x1F) << 2;
          currentByte = 6;
          break;
        case 6:
          output[next++] = (byte) (buffer | ((b & 0x18) >> 3));
          buffer = (b & 7) << 5;
          currentByte = 7;
          break;
        case 7:
          buffer |= (b & 0x1F);
          output[next++] = (byte) buffer;
          currentByte = 0;
          break;
        default:
          break;
      }
    }
    // Flushes leftover bits as one final byte when input stops without '=' partway through a
    // group.
    if (currentByte != 0) {
      output[next++] = (byte) buffer;
    }
    // Truncate the output to the number of bytes actually written.
    if (next != output.length) {
      output = Arrays.copyOf(output, next);
    }
    return output;
  }

  /**
   * Declared before the static block, so it already holds 8 when zeroPadding is built.
   */
  private static int digitCount = 8;
  private static final String zeroPadding;

  static {
    char[] zeros = new char[digitCount];
    for (int i = 0; i < zeros.length; ++i) {
      zeros[i] = '0';
    }
    zeroPadding = new String(zeros);
  }

}
