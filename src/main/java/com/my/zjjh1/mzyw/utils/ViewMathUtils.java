/*
 * Finds the platform's status_bar_height dimen by name; getIdentifier gives 0 for an unknown name,
 * which is why the check is for a positive id.
 */
package com.my.zjjh1.mzyw.utils;

import android.content.Context;

public class ViewMathUtils {
    /**
     * 状态栏高度(px)，系统未提供时为0
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
