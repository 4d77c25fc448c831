package com.my.zjjh1.mzyw.bean;

/**
 * 登录用户：由登录cookie中的JSON解析而来，password为Base64编码
 */
public class User {
    private String uid;
    private String username;
    private String password;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
