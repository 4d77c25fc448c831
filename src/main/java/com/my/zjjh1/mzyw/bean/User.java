/*
 * Login user record in which only uid has a setter, so the other fields come from reflective JSON
 * parsing; id and age are boxed, so an absent value stays null rather than 0.
 */
package com.my.zjjh1.mzyw.bean;

/**
 * 登录用户：由登录cookie中的JSON解析而来，password为Base64编码；id、name、age对应数据库user表的列
 */
public class User {
    private String uid;
    private String username;
    private String password;
    private Integer id;
    private String name;
    private Integer age;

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

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }
}
