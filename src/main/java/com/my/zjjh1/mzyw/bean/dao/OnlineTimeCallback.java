/*
 * Parses the online-time report response into an OnlineTime with Gson after logging the raw body;
 * the empty onError and onResponse let subclasses override only the hook they need.
 */
package com.my.zjjh1.mzyw.bean.dao;

import com.google.gson.Gson;
import com.my.zjjh1.mzyw.bean.OnlineTime;
import com.my.zjjh1.mzyw.utils.MyLogUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OnlineTimeCallback extends Callback<OnlineTime> {
    @Override
    public OnlineTime parseNetworkResponse(Response response, int id) throws Exception {
        OnlineTime onlineTime;
        String back = response.body().string();
        MyLogUtils.i("ZJJH_G", "上报时长Callback：" + back);
        onlineTime = new Gson().fromJson(back, OnlineTime.class);
        // A reply without a login-over time reaches onResponse as null instead of a half-filled
        // object.
        if(onlineTime.getLoginOverTime() == null){
            onlineTime = null;
        }

        return onlineTime;
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(OnlineTime onlineTime, int id) {

    }
}
