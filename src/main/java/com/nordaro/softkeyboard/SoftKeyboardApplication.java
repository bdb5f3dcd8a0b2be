/*
 * Application subclass whose onCreate, run once per process, sets up the networking library, the
 * speech service, the event bus and the Mob SDK, and publishes this instance in the static
 * appContext. Its instance methods pass settings reads and writes to AppConfig and a value-number
 * request to ApiClient, each with this application as the context.
 */
package com.nordaro.softkeyboard;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.iflytek.cloud.SpeechUtility;
import com.mob.MobSDK;
import com.nordaro.net.ApiClient;
import com.nordaro.net.GetValNum;
import com.nordaro.net.GetValNumSyncTaskBean;
import com.nordaro.utils.AppConfig;
import com.nordaro.utils.AppException;
import com.nordaro.utils.User;

import org.simple.eventbus.EventBus;

public class SoftKeyboardApplication extends Application {


    static SoftKeyboardApplication mySelf;

    public static final boolean DEBUG = true;

    public static User currentUser;

    public static SoftKeyboardApplication appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidNetworking.initialize(getApplicationContext());
        // The speech utility is set up here with the app id from the app_id string resource, so
        // recognizers created later, as in VoiceInputView, can use it.
        SpeechUtility.createUtility(this,"appid=" + getString(R.string.app_id));
        EventBus.getDefault().register(this);

        appContext = this;

        MobSDK.init(this);
    }

    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    public static SoftKeyboardApplication getInstance() {
        return mySelf;
    }

    public static User getCurrentUser(Context mContext) {
        return currentUser;
    }

    public GetValNum getValNum(GetValNumSyncTaskBean bean) throws AppException {
        return ApiClient.getValNum(SoftKeyboardApplication.this, bean);
    }
}
