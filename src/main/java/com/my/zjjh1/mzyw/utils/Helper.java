/*
 * Reads one key from a Properties XML resource found through the context's runtime class, so a
 * path without a leading slash resolves against that class's package; any failure is only logged.
 */
package com.my.zjjh1.mzyw.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class Helper {
    /**
     * 读取APK根目录下配置文件(Properties XML)中key的值，key或文件不存在时为""
     */
    public static String getConfigValue(Context context, String file, String key) {
        Properties config = new Properties();
        try (InputStream in = context.getClass().getResourceAsStream(file)) {
            config.loadFromXML(in);
        } catch (Exception e) {
            MyLogUtils.e("Helper", "读取配置失败:" + file + " " + e);
        }
        return config.getProperty(key, "");
    }
}
