/*
 * Holds the user fields of a login answer. Only code has a setter; the other seven fields are read
 * through getters but nothing in this class assigns them.
 */
package com.nordaro.net;

/**
 * 登录返回的用户信息
 */
public class LoginResponse {
    private String code;
    private String uid;
    private String nickName;
    private String mobilephone;
    private String username;
    private String email;
    private String password;
    private String usersource;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUsersource() {
        return usersource;
    }
}
