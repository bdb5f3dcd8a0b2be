/*
 * Caches one instance over the default shared preferences that remembers the last recorded version
 * code and whether a forced dictionary extraction is pending. isNewVersion compares the installed
 * version code with the stored one, and setOldVersionCode updates the stored value. Every write
 * goes through one shared editor and is committed synchronously.
 */
package com.nordaro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordaro.softkeyboard.R;

public class SettingManager {

    private static SettingManager mSettingManager;
    private Context mCtx;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private SettingManager(Context ctx) {
        mCtx = ctx;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored until
     * releaseInstance clears the cache.
     */
    public static synchronized SettingManager getInstance(Context ctx) {
        if (mSettingManager == null) {
            mSettingManager = new SettingManager(ctx);
        }
        return mSettingManager;
    }

    public static void releaseInstance(){
        mSettingManager = null;
    }

    public boolean isNewVersion() {
        try {
            int versionCode = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionCode;
            int oldCode = getOldVersionCode();
            // The stored value defaults to 0, so before setOldVersionCode has ever run, any
            // nonzero installed code counts as new; a failed package lookup gives false.
            return (versionCode != oldCode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getOldVersionCode() {
        return mSharedPreferences.getInt(mCtx.getString(R.string.pref_old_version_code), 0);
    }

    public void setOldVersionCode() {
        try {
            int currVersionCode = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionCode;
            mEditor.putInt(mCtx.getString(R.string.pref_old_version_code), currVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails, 0 is stored, so the next isNewVersion compares against 0 again.
            mEditor.putInt(mCtx.getString(R.string.pref_old_version_code), 0);
        }
        mEditor.commit();
    }

    public boolean isNeedExtractDict() {
        // Returns false until setIsNeedExtractDict has committed a value.
        return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_need_force_extract_dict), false);
    }

    public void setIsNeedExtractDict(boolean need) {
        mEditor.putBoolean(mCtx.getString(R.string.pref_need_force_extract_dict), need);
        mEditor.commit();
    }

}
