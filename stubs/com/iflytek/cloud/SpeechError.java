package com.iflytek.cloud;

/** Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the microphone are not rebuilt): an error of a session. */
public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
