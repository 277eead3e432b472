/*
 * Static helpers for null checks, array membership, blank and equality tests on character
 * sequences, SHA-256 digests and lowercase hex encoding, quiet closing and numeric-string checks.
 * The digest and close helpers report failures through Log.logger(), so Log should be initialized
 * before they hit an error path.
 */
package com.galdarix.uhome.uplus.logic.common;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class CommonHelper {

    /**
     * UTF-8 charset shared by callers that encode or decode text.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private static final String HEX_CHARACTER_STRING = "0123456789abcdef";

    public static boolean notNull(Object obj) {
        return obj != null;
    }

    public static void notNullOrThrow(Object obj) {
        if (!notNull(obj)) throw new NullPointerException();
    }

    /**
     * A null or empty argument list counts as "not all present" and returns false.
     */
    public static boolean noneNull(Object... items) {
        if (items == null || items.length == 0) {
            return false;
        }

        for (Object item : items) {
            if (item == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Exact, case-sensitive match; a null target, null array or empty array gives false. Null
     * elements in the array are skipped safely, since equals is called on the target.
     */
    public static boolean contains(String[] array, String target) {
        if (target == null || array == null || array.length <= 0) {
            return false;
        }

        for (String s : array) {
            if (target.equals(s)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsIgnoreCase(String[] array, String target) {
        if (target == null || array == null || array.length <= 0) {
            return false;
        }

        for (String s : array) {
            if (target.equalsIgnoreCase(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null instead of throwing when the JVM has no SHA-256 provider, after logging the
     * error.
     */
    public static byte[] calcSHA256(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.logger().error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The masks remove the sign extension from promoting a negative byte to int, so each index
     * stays in 0..15. Example: (byte) 0xA7 gives high nibble 10 and low nibble 7, producing "a7".
     */
    public static String byte2Hex(byte b) {
        char c1 = HEX_CHARACTER_STRING.charAt((b & 0xF0) >> 4);
        char c2 = HEX_CHARACTER_STRING.charAt(b & 0x0F);
        return Character.toString(c1) + Character.toString(c2);
    }

    /**
     * Produces two lowercase hex characters per byte, so a 32-byte SHA-256 digest becomes a
     * 64-character string.
     */
    public static String bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();

        for (byte b : data) {
            sb.append(byte2Hex(b));
        }

        return sb.toString();
    }

    /**
     * An IOException from close is only logged at trace level and never propagated.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.logger().trace(e.getMessage(), e);
            }
        }
    }

    /**
     * Null, empty or whitespace-only input counts as blank, e.g. "  \t" is blank and " a " is not.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }

        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same reference, including both null, is equal, and exactly one null is unequal. Two Strings
     * use String.equals; any other sequence types are compared character by character after a
     * length check.
     */
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }

        if (cs1 == null || cs2 == null) {
            return false;
        }

        int length;

        if ((length = cs1.length()) != cs2.length()) {
            return false;
        }

        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }

        for (int i = 0; i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an empty string for no arguments; a null element is appended as the text "null" by
     * StringBuilder.
     */
    public static String concat(String... args) {
        if (args == null || args.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (String arg : args) {
            sb.append(arg);
        }

        return sb.toString();
    }

    /**
     * Accepts an optional sign, digits and an optional fraction with at least one digit. For
     * example "-12.5" and "+3" match, while "1.", ".5" and "1e3" do not. The pattern is compiled
     * on every call.
     */
    public static boolean isNumeric(String str) {

        Pattern pattern = Pattern.compile("^[\\+\\-]?[\\d]+(\\.[\\d]+)?$");
        return pattern.matcher(str).matches();
    }
}
