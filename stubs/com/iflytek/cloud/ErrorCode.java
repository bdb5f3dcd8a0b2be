package com.iflytek.cloud;

/** Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the microphone are not rebuilt): result codes. */
public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SPEECH = 1;
}
