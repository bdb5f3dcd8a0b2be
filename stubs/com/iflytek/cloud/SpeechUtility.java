package com.iflytek.cloud;

import android.content.Context;

/** Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the microphone are not rebuilt): keeps the parameters the app initializes it with. */
public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }
}
