/*
 * show passes duration straight to Toast.makeText, so it takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.my.zjjh1.mzyw.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
