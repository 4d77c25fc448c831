/*
 * Returns the device ID from TelephonyManager, or an empty string when it is null or the lookup
 * throws, such as a SecurityException without phone-state permission.
 */
package com.my.zjjh1.mzyw.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息获取
 */
public class MobileInfoUtil {
    /**
     * 获取IMEI号
     */
    public static final String getIMEI(Context context) {
        String deviceId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = mTelephonyMgr.getDeviceId();

            if (deviceId == null) {
                deviceId = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }
}
