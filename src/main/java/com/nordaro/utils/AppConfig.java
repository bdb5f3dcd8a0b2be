package com.nordaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string properties (cookie, app id, last mobile number), kept across restarts; one
 * per process.
 */
public class AppConfig {
    private static AppConfig appConfig;
    private SharedPreferences properties;

    /**
     * Synchronized so concurrent first calls cannot create two instances. The application context
     * is used, so no caller's activity is kept.
     */
    public static synchronized AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.properties = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
        }
        return appConfig;
    }

    public String get(String key) {
        return properties.getString(key, null);
    }

    public void set(String key, String value) {
        // commit writes synchronously and blocks until the value is stored.
        properties.edit().putString(key, value).commit();
    }
}
