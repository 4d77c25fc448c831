/*
 * Parses the switch reply into a PacketInfo with Gson, logging the raw body and the result;
 * subclasses override whichever empty hook they need.
 */
package com.my.zjjh1.mzyw.bean.dao;

import com.google.gson.Gson;
import com.my.zjjh1.mzyw.bean.PacketInfo;
import com.my.zjjh1.mzyw.utils.MyLogUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class PacketCallback extends Callback<PacketInfo> {

    private static final String TAG = "ZJJH_P";

    @Override
    public PacketInfo parseNetworkResponse(Response response, int id) throws Exception {
        PacketInfo packetInfo;
        String back = response.body().string();
        MyLogUtils.i(TAG, "URL_SWITCH_Callback：" + back);

        // Only the Gson step is guarded: malformed JSON is logged and yields null, while a failure
        // reading the body still throws to the caller.
        try {
            packetInfo = new Gson().fromJson(back, PacketInfo.class);
            MyLogUtils.i(TAG,"packetInfo:" + packetInfo);
            return packetInfo;
        } catch (Exception e) {
            MyLogUtils.i(TAG, "URL_SWITCH接口error:" + e.toString());
        }

        return null;
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(PacketInfo response, int id) {

    }
}
