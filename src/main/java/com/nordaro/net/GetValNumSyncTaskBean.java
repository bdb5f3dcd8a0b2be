/*
 * Carries the two values that ApiClient.getValNum posts as "userinfo" and "operationtype". Both
 * stay null until they are set.
 */
package com.nordaro.net;

/**
 * 获取验证码请求：手机号和操作类型（1 注册，2 找回密码）
 */
public class GetValNumSyncTaskBean {
    private String userinfo;
    private String operationtype;

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public String getOperationtype() {
        return operationtype;
    }

    public void setOperationtype(String operationtype) {
        this.operationtype = operationtype;
    }
}
