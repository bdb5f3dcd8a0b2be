package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the iFlytek speech SDK (no registry serves it; the cloud recognizer and the
 * microphone are not rebuilt). Its microphone hears the text the run gives it with hear(); a comma
 * ends a phrase.
 * startListening delivers, on the main thread after it returns, the beginning of speech, volume
 * levels taken from the words, one result a phrase (one "ws" entry a word), the punctuation as
 * its own last result when ASR_PTT is "1", and the end of speech. stopListening ends a session.
 */
public class SpeechRecognizer {
    private static final Pattern WORD = Pattern.compile("\\s*\\S+");
    private static String sHeard;

    private final Map<String, String> params = new HashMap<String, String>();
    private int session;

    /** What the microphone hears from now on; null hears nothing. */
    public static void hear(String text) {
        sHeard = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        listener.onInit(ErrorCode.SUCCESS);
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String heard = sHeard;
        if (heard == null || heard.trim().isEmpty()) {
            return ErrorCode.ERROR_NO_SPEECH;
        }
        final int id = ++session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(id, heard.trim(), listener);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * Every later callback of the running session is dropped here, unlike the speech SDK, where
     * stopping ends recording but the result still arrives.
     */
    public void stopListening() {
        session++;
    }

    private void deliver(int id, String heard, RecognizerListener listener) {
        if (id != session) return;
        listener.onBeginOfSpeech();
        String[] phrases = heard.split("(?<=[,，])");
        for (String phrase : phrases) {
            Matcher words = WORD.matcher(phrase);
            while (words.find()) {
                if (id != session) return;
                // The audio buffer is always null here, where the SDK passes the recorded bytes.
                listener.onVolumeChanged(Math.min(30, words.group().trim().length() * 5), null);
            }
        }
        boolean punctuation = "1".equals(params.get(SpeechConstant.ASR_PTT));
        for (int i = 0; i < phrases.length; i++) {
            if (id != session) return;
            listener.onResult(result(phrases[i]), !punctuation && i == phrases.length - 1);
        }
        if (punctuation) {
            if (id != session) return;
            listener.onResult(result("en_us".equals(params.get(SpeechConstant.LANGUAGE)) ? "." : "。"), true);
        }
        if (id != session) return;
        listener.onEndOfSpeech();
    }

    private static RecognizerResult result(String phrase) {
        JSONArray ws = new JSONArray();
        Matcher words = WORD.matcher(phrase);
        try {
            while (words.find()) {
                JSONObject word = new JSONObject().put("w", words.group());
                ws.put(new JSONObject().put("cw", new JSONArray().put(word)));
            }
            return new RecognizerResult(new JSONObject().put("ws", ws).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
