/*
 * getNativeApkVer returns true when the package manager finds com.tencent.mm and false when the
 * lookup throws NameNotFoundException; it reads no version.
 */
package com.my.zjjh1.mzyw.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckInstallUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 是否已安装微信
     */
    public static boolean getNativeApkVer(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
