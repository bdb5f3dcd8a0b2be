package com.androidnetworking;

import android.content.Context;

/**
 * Stand-in for the networking library's entry point (no registry serves it): the app only
 * initializes it, and keeps the application context it is given.
 */
public class AndroidNetworking {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
