/*
 * Caches one instance that stores the selected language pair as an int in the default shared
 * preferences, under a key taken from string resources.
 */
package com.nordaro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordaro.softkeyboard.R;

public class SharedPreferenceManager {
    private static SharedPreferenceManager mSharedPreferenceManager;
    private Context mCtx;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private SharedPreferenceManager(Context ctx) {
        this.mCtx = ctx;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mCtx);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * The first caller's context is kept, and there is no release method, so the instance lasts
     * for the whole process.
     */
    public static synchronized SharedPreferenceManager getInstance(Context ctx) {
        if (mSharedPreferenceManager == null) {
            mSharedPreferenceManager = new SharedPreferenceManager(ctx);
        }
        return mSharedPreferenceManager;
    }


    public void setLanguagePair(int pair) {
        mEditor.putInt(mCtx.getString(R.string.pref_language_pair), pair);
        mEditor.commit();
    }

    public int getLanguagePair() {
        // Returns 0 until setLanguagePair has committed a value.
        return mSharedPreferences.getInt(mCtx.getString(R.string.pref_language_pair), 0);
    }
}
