package com.iflytek.cloud;

/** Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the microphone are not rebuilt): one result, as JSON. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
