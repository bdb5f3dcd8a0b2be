package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the social sign-in SDK's platform (a sign-in service is not rebuilt; no
 * registry serves the SDK). Each platform signs in the account the run gives it with
 * setAccount; showUser authorizes on the main thread after it returns, and the authorization then
 * stays valid. With no account given, showUser ends in onCancel.
 */
public abstract class Platform {
    private static final int ACTION_SHOW_USER = 1;
    private static final Map<Class<?>, PlatformDb> ACCOUNTS = new HashMap<Class<?>, PlatformDb>();
    private static final Map<Class<?>, PlatformDb> AUTHORIZED = new HashMap<Class<?>, PlatformDb>();

    private PlatformActionListener listener;

    /** The account that signs in on the given platform; null signs in none. */
    public static void setAccount(Class<? extends Platform> platform, PlatformDb account) {
        ACCOUNTS.put(platform, account);
        AUTHORIZED.remove(platform);
    }

    public boolean isAuthValid() {
        return AUTHORIZED.containsKey(getClass());
    }

    public PlatformDb getDb() {
        PlatformDb db = AUTHORIZED.get(getClass());
        return db != null ? db : new PlatformDb(null, null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    /**
     * The account argument is ignored and the result map is always empty, unlike the sign-in SDK,
     * which reports the user's details.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformDb signedIn = ACCOUNTS.get(Platform.this.getClass());
                if (signedIn == null) {
                    listener.onCancel(Platform.this, ACTION_SHOW_USER);
                    return;
                }
                AUTHORIZED.put(Platform.this.getClass(), signedIn);
                listener.onComplete(Platform.this, ACTION_SHOW_USER, new HashMap<String, Object>());
            }
        });
    }
}
