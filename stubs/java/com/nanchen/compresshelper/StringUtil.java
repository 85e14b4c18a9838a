// Stand-in for CompressHelper's StringUtil (com.nanchen.compresshelper, not served).
package com.nanchen.compresshelper;

public class StringUtil {

    /** True for null or zero-length text. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
