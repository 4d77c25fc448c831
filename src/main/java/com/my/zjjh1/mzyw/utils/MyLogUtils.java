/*
 * Both levels share one BuildConfig.DEBUG check, a compile-time constant for each build type,
 * before passing tag and message to android.util.Log.
 */
package com.my.zjjh1.mzyw.utils;

import android.util.Log;

import com.my.zjjh1.mzyw.BuildConfig;

/**
 * 日志工具：仅在DEBUG包中输出
 */
public class MyLogUtils {
    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
