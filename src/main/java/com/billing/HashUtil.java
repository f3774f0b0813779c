/*
 * Turns a text into its SHA-256 fingerprint as 64 lower-case hex digits, so that a developer
 * payload can be compared by value when the purchase returns.
 */
package com.billing;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the developer payload sent with a purchase and checked on its return.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** @return the SHA-256 digest of the text's UTF-8 bytes, in lower-case hex. */
    public static String hash(
            final String text
    ) throws NoSuchAlgorithmException {
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        final StringBuilder hex = new StringBuilder();
        for (final byte b : digest) {
            // %02x prints each byte as two unsigned digits, so the byte -1 becomes "ff" and 0
            // becomes "00".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
