/*
 * Null-safe check that a string has at least one character.
 */
package com.fenrovio.lib.pay.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() != 0;
    }
}
