// Stand-in for the StringUtils that RewardDataMapper imports from com.nanchen.compresshelper (not served).
package com.nanchen.compresshelper;

public class StringUtils {

    /** True for null or zero-length text. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
