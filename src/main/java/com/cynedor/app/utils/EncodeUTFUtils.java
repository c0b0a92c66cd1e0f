/*
 * URL-encodes a string as UTF-8 and passes null through as null.
 */
package com.cynedor.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUTFUtils {

    /**
     * 按 UTF-8 进行 URL 编码
     */
    public static String encodeUtf8(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
