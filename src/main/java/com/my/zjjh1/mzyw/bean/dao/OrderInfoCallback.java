/*
 * Parses the payment reply into an OrderInfo with Gson after logging the raw body; the empty
 * onError and onResponse let subclasses override only the hook they need.
 */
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
        // The body can be consumed only once, so the string is kept for both logging and parsing.
        String back = response.body().string();
        Log.i("GameActivity", "支付Callback：" + back);
        orderInfo = new Gson().fromJson(back, OrderInfo.class);

        // Paid (1) and not yet paid (0) orders are passed on; any other state reaches onResponse as
        // null.
        if(orderInfo.getState() != 1 && orderInfo.getState() != 0){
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
