package com.nordaro.utils;

/**
 * A failed request to the account service: the network could not be reached, or it answered with
 * an error.
 */
public class AppException extends Exception {

    private AppException(String message, Exception cause) {
        super(message, cause);
    }

    public static AppException netError(Exception e) {
        return new AppException("network error", e);
    }

    public static AppException netNotConnect(Exception e) {
        return new AppException("network not connected", e);
    }
}
