package com.my.zjjh1.mzyw.bean.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.my.zjjh1.mzyw.bean.OrderInfo;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OrderInfoCallback extends Callback<OrderInfo> {

    @Override
    public OrderInfo parseNetworkResponse(Response response, int id) throws Exception {
        OrderInfo orderInfo;
        // The body is read once into a string, which is then logged and parsed.
        String back = response.body().string();
        Log.i("GameActivity", "支付Callback：" + back);
        orderInfo = new Gson().fromJson(back, OrderInfo.class);

        // Any state other than 1 is passed on as null, so onResponse sees only orders whose state
        // is 1.
        if(orderInfo.getState() != 1){
            orderInfo = null;
        }

        return orderInfo;
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(OrderInfo orderInfo, int id) {

    }
}
