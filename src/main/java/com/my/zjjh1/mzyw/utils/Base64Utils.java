/*
 * Thin wrappers over Android's Base64 using the DEFAULT flag, so encoded output contains line
 * breaks, including a trailing newline.
 */
package com.my.zjjh1.mzyw.utils;

import android.util.Base64;

public class Base64Utils {
    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static String encodeBase64(String strData) {
        // Uses the platform default charset, as does the decoding String constructor.
        byte[] data = strData.getBytes();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String decodeBase64(String strData) {
        return new String(Base64.decode(strData, Base64.DEFAULT));
    }
}
