/*
 * Keeps the pad's digits in a single StringBuilder that every method edits in place, and rates
 * them with strengthLevel.
 */
package com.syverio.wallet.service.auth.impl;

/**
 * The digits entered on a PIN pad so far.
 */
final class PinBuffer {

    private final StringBuilder digits = new StringBuilder();

    int length() {
        return digits.length();
    }

    String value() {
        return digits.toString();
    }

    void setValue(String value) {
        digits.setLength(0);
        digits.append(value);
    }

    void clear() {
        digits.setLength(0);
    }

    void append(char digit) {
        digits.append(digit);
    }

    /**
     * Needs at least one digit; on an empty buffer, setLength(-1) throws.
     */
    void deleteLast() {
        digits.setLength(digits.length() - 1);
    }

    /**
     * Strength of the entered PIN against guessable runs, where a run is consecutive digits that
     * repeat (777) or go up or down by one (345, 543):
     * 0 when the PIN is empty or holds a run of orderNumber digits or more;
     * 1 when it has no such run but uses fewer than four different digits;
     * 2 otherwise.
     */
    int strengthLevel(int orderNumber) {
        if (digits.length() == 0) {
            return 0;
        }
        int repeat = 0;
        int ascend = 0;
        int descend = 0;
        int different = 0;
        for (int i = 0; i < digits.length(); i++) {
            // The first digit has no predecessor, so its step matches no comparison and all three
            // runs restart at 1. For the same reason, an orderNumber of 1 or less scores every
            // non-empty PIN 0.
            int step = i == 0 ? Integer.MAX_VALUE : digits.charAt(i) - digits.charAt(i - 1);
            repeat = step == 0 ? repeat + 1 : 1;
            ascend = step == 1 ? ascend + 1 : 1;
            descend = step == -1 ? descend + 1 : 1;
            // With orderNumber 3, the PIN 1235 reaches ascend 3 at the 3 and returns 0. In 1357
            // every step is 2, so every run stays at 1, and its four different digits give 2.
            if (repeat >= orderNumber || ascend >= orderNumber || descend >= orderNumber) {
                return 0;
            }
            // Counts a digit only at its first occurrence, so 1122 has two different digits and
            // scores 1 when no run has ended the loop.
            if (digits.indexOf(String.valueOf(digits.charAt(i))) == i) {
                different++;
            }
        }
        return different < 4 ? 1 : 2;
    }
}
