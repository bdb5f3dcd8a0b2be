/*
 * Voice-input panel of the keyboard: it drives a cloud SpeechRecognizer, shows its status in two
 * text views and feeds averaged microphone volume to a WaveformView. Callers set the
 * KeyboardListener, call initViews once the layout's children exist, then call startListening and
 * stopListening. Recognized text goes to the listener's onAsrResult, and the end of speech or a
 * tap on the stop view sends KEYCODE_BACK_TO_KEYS to it. The isListening flag, shared by these
 * calls and the recognizer callbacks, decides whether errors replace the status text.
 */
package com.nordaro.softkeyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nordaro.settings.StatisticsConstants;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceInputView extends LinearLayout {
    private Context mContext;
    private SpeechRecognizer mIat;
    private TextView mStartListeningView;
    private TextView mStopListeningView;
    private WaveformView mWaveformView;

    /**
     * Number of volume callbacks averaged into one waveform sample; volumeCount and volumeSum
     * gather them and are reset when the count reaches it.
     */
    private final int MAX_VOLUME_COUNT = 2;
    private int volumeCount;
    private int volumeSum;

    private KeyboardListener listener;

    /**
     * Set only when startListening succeeds and cleared by stopListening; onError rewrites the
     * status texts only while it is true.
     */
    private boolean isListening = false;

    public VoiceInputView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
    }

    /**
     * Must run after the child views are attached, since it looks them up by id, and before
     * startListening or setParam, which use mIat and these views.
     */
    public void initViews() {
        initASR();
        mStartListeningView = findViewById(R.id.start_listening);
        mStopListeningView = findViewById(R.id.stop_listening);
        mStopListeningView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key code that leaves voice input; onEndOfSpeech sends the same code.
                listener.onKey(SoftKeyboard.KEYCODE_BACK_TO_KEYS,null,null);
            }
        });
        mWaveformView = findViewById(R.id.wave_view);
        // The surface is drawn above the window in a transparent format so only its lines show,
        // and it stays hidden until listening starts.
        mWaveformView.setZOrderOnTop(true);
        mWaveformView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mWaveformView.setVisibility(View.GONE);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the recognizer's start code; on failure the texts switch to the failure message and
     * the return-to-keyboard hint, and isListening stays false. The analytics event is sent in
     * either case.
     */
    public int startListening(String lan) {
        mWaveformView.setVisibility(View.VISIBLE);
        mStartListeningView.setText(getResources().getString(R.string.voice_listening));
        mStopListeningView.setText(getResources().getString(R.string.voice_stop_listening));

        setParam(lan);
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            SoftKeyboard.LOGD("听写失败,错误码：" + ret);
            mStartListeningView.setText(getResources().getString(R.string.voice_start_listening_failed));
            mStopListeningView.setText(getResources().getString(R.string.voice_return_to_keyboard));
        }else {
            isListening = true;
        }
        MobclickAgent.onEvent(mContext, StatisticsConstants.EventStartVoice);
        return ret;
    }

    public void stopListening() {
        // Cleared before stopping so that an error reported afterwards leaves the status texts
        // alone.
        isListening = false;
        mIat.stopListening();
        mWaveformView.setVisibility(View.GONE);
    }

    /**
     * 初始化语音识别对象
     */
    private void initASR() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    public void setParam(String lan) {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // lan must not be null: "en_us" selects English with no accent, and any other value
        // selects Chinese and is passed on as the accent.
        if (lan.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, null);
        }else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lan);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "3000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            SoftKeyboard.LOGD( "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(mContext, "初始化失败，错误码：" + code, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            SoftKeyboard.LOGD("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            SoftKeyboard.LOGD("[Speech][onError]" + error.getErrorDescription());
            if (isListening){
                mStartListeningView.setText(error.getErrorDescription());
                mStopListeningView.setText(getResources().getString(R.string.voice_return_to_keyboard));
            }
        }

        @Override
        public void onEndOfSpeech() {
            SoftKeyboard.LOGD("结束说话");
            // Ending speech returns the keyboard to its keys without a tap on the stop view.
            listener.onKey(SoftKeyboard.KEYCODE_BACK_TO_KEYS,null,null);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each entry of "ws" adds the "w" of its first "cw" candidate, e.g. ws
            // [{cw:[{w:"hi"}]},{cw:[{w:"!"}]}] gives "hi!". If parsing fails midway, the text
            // gathered so far is still used below.
            StringBuilder resultBuffer = new StringBuilder();
            try {
                JSONTokener tokener = new JSONTokener(results.getResultString());
                JSONObject joResult = new JSONObject(tokener);
                JSONArray words = joResult.getJSONArray("ws");
                for (int i=0; i < words.length(); i++) {
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    resultBuffer.append(obj.getString("w"));
                }
            } catch (Exception e) {
                SoftKeyboard.LOGD( "JSON Parse Exception " + e.getCause());
            }
            // A result that is only a Chinese or Latin full stop is dropped; any other text, an
            // empty one included, goes to the listener.
            if (!resultBuffer.toString().equals("。") && !resultBuffer.toString().equals(".")) {
                listener.onAsrResult(resultBuffer.toString());
            }
            SoftKeyboard.LOGD("result = " + resultBuffer.toString());
            if (isLast) {
                SoftKeyboard.LOGD("last result = " + resultBuffer.toString());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] audio) {
            // Silent callbacks add Math.random()*2, which the compound assignment truncates to 0
            // or 1, so the waveform still moves. Volumes 6 and 10 give a sample of 16/2 = 8; two
            // silent callbacks give 0 or 1.
            volumeCount ++;
            if (volume > 0)
                volumeSum += volume;
            else {
                volumeSum += Math.random()*2;
            }
            if (volumeCount == MAX_VOLUME_COUNT){
                short[] data = {(short)(volumeSum/MAX_VOLUME_COUNT)};
                mWaveformView.updateAudioData(data);
                volumeCount = 0;
                volumeSum = 0;
            }
        }
    };
}
