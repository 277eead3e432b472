/*
 * Provides static checks on user input. Most of them are whole-string regex matches through
 * matches2, which compiles its pattern again on each call.
 */
package com.galdarix.uhome.account.util;

import java.util.regex.Pattern;

/**
 * 输入校验.
 */
public class InputValidator {
    /**
     * The username must be 3 to 15 characters long and contain none of the excluded characters.
     * For example, "ab" fails on length alone. A null argument throws in length().
     */
    public static boolean isValidUsername(String e) {
        return isLengthBetween(3, 15, e) && hasNoForbiddenChars(e);
    }

    public static boolean isValidPassword(String e) {
        return isLengthBetween(6, 20, e);
    }

    public static boolean isValidEmail(String e) {
        String pattern="^\\w+([.+-]\\w+)*@\\w+([.-]\\w+)*(\\.\\w{2,5})+$";
        return matches2(pattern, e);
    }

    /**
     * The password needs at least one digit, one uppercase letter and one lowercase letter, and a
     * total length of 6 to 16. "Abc123" passes, while "abc123" fails.
     */
    public static boolean isStrongPassword(String e) {

        String pattern="^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,16}$";
        return matches2(pattern, e);
    }

    /**
     * Accepts exactly 11 digits starting with 1.
     */
    public static boolean isValidPhone(String e) {

        String pattern="^1[0-9]{10}$";
        return matches2(pattern, e);
    }

    public static boolean isEmailFormat(String e) {

        String pattern="^\\w+([.+-]\\w+)*@\\w+([.-]\\w+)*(\\.\\w{2,5})+$";
        return matches2(pattern, e);
    }

    public static boolean hasNoForbiddenChars(String e) {

        // The {1,} quantifier requires at least one character, so an empty string fails.
        String patternCharacter="[^'\"-\\/:;*?<>|%&#+]{1,}";

        return matches2(patternCharacter,e);
    }

    /**
     * Both bounds are inclusive, and a null value throws.
     */
    public static boolean isLengthBetween(int from, int to, String value) {
        return value.length()>=from && value.length()<=to;
    }

    /**
     * A non-String object never equals "", so only null or an empty String counts as empty.
     */
    public static boolean isEmpty(Object value){
        return value == null || value.equals("");
    }

    public static boolean isDigitsOnly(String str) {
        // The * quantifier allows zero digits, so an empty string returns true.
        final String  pattern = "[0-9]*";
        return matches2(pattern, str);
    }

    private static boolean matches2(String pattern, CharSequence input) {
        return Pattern.compile(pattern).matcher(input).matches();
    }

}
