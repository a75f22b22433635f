package com.velrotor.reader.utilities;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static String join(String[] parts, String separator) {
        return parts == null ? "" : TextUtils.join(separator, parts);
    }

    /**
     * The first letter in upper case; null and "" come back unchanged.
     */
    public static String capitalize(String text) {
        return TextUtils.isEmpty(text) ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * A title as text: tags removed, white space folded and trimmed; null gives "".
     */
    public static String clean(String text) {
        return text == null ? "" : text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The SHA-1 of the UTF-8 text in hex, or null where SHA-1 is missing.
     */
    public static String checksum(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
