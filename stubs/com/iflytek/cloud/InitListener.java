package com.iflytek.cloud;

/** Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the microphone are not rebuilt): told when a recognizer is ready. */
public interface InitListener {
    void onInit(int code);
}
