/*
 * Holds the online-time report answer, which getLoginOverTime returns as a String.
 */
package com.my.zjjh1.mzyw.bean;

/**
 * 在线时长上报结果：loginOverTime 0超时、1正常游戏、2强制账号升级和实名、3停止上报
 */
public class OnlineTime {
    private String loginOverTime;

    public String getLoginOverTime() {
        return loginOverTime;
    }
}
