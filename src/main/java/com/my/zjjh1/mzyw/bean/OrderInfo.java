/*
 * Read-only order record: it has no setters or constructor, so its fields stay 0 or null unless a
 * JSON parser fills them reflectively.
 */
package com.my.zjjh1.mzyw.bean;

/**
 * 订单信息：state 1已支付、0未支付，amount单位为分，payType为alipay或wxpay
 */
public class OrderInfo {
    private int state;
    private int amount;
    private String payType;

    public int getState() {
        return state;
    }

    public int getAmount() {
        return amount;
    }

    public String getPayType() {
        return payType;
    }
}
