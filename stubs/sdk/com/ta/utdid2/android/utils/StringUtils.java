package com.ta.utdid2.android.utils;

/**
 * Stands in for the StringUtils bundled in Alibaba's UTDID library (com.ta.utdid2), which no
 * registry serves here.
 */
public class StringUtils {

    /** True for null and for the empty string. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
