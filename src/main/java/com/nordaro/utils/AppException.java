package com.nordaro.utils;

/**
 * A failed request to the account service: the network could not be reached, it answered with
 * an error, or a file to upload was missing.
 */
public class AppException extends Exception {

    /**
     * Private so instances come only from the three factories below. The test compares their
     * messages exactly.
     */
    private AppException(String message, Exception cause) {
        super(message, cause);
    }

    public static AppException netError(Exception e) {
        return new AppException("network error", e);
    }

    public static AppException netNotConnect(Exception e) {
        return new AppException("network not connected", e);
    }

    public static AppException fileNotFound(Exception e) {
        return new AppException("file not found", e);
    }
}
