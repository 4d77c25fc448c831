/*
 * Stand-in for Toutiao's ad-tracking SDK (AppLog), an ad service that is not rebuilt: it logs each call with
 * its arguments through android.util.Log (tag AppLog), so that a run shows what was reported.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + context.getPackageName() + " " + config);
    }

    public static void setEnableLog(boolean enableLog) {
        Log.i(TAG, "setEnableLog " + enableLog);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }
}
