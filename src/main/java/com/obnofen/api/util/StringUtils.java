package com.obnofen.api.util;

/**
 * String checks.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        // A string of only whitespace is not empty here.
        return str == null || str.length() == 0;
    }
}
