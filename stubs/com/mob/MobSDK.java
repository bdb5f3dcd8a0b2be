package com.mob;

import android.content.Context;

/**
 * Plain stand-in for the social sign-in SDK's entry point (a sign-in service is not rebuilt; no
 * registry serves the SDK): keeps the context it is initialized with.
 */
public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
