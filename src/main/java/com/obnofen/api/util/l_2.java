package com.obnofen.api.util;

/**
 * String checks under their shortened name: b(s) is StringUtils.isEmpty(s).
 */
public class l_2 {

    public static boolean b(CharSequence str) {
        return StringUtils.isEmpty(str);
    }
}
