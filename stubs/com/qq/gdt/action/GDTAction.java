/*
 * Stand-in for Tencent GDT's user-action SDK, an ad service that is not rebuilt: it logs each action with its
 * parameters through android.util.Log (tag GDTAction), so that a run shows what was reported.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    public static void logAction(String actionType, JSONObject actionParam) {
        Log.i("GDTAction", "logAction " + actionType + " " + actionParam);
    }
}
