/*
 * Value object pairing a message with a uid in public fields.
 */
package com.nordaro.net;

/**
 * 密码新建vo
 */
public class PwNav {
    public String message;
    public String uid;

    public PwNav(String message, String uid) {
        this.message = message;
        this.uid = uid;
    }
}
