/*
 * Thin wrapper over android.util.Log with one fixed tag.
 */
package com.elvano.sdk.mobpush.utils;

import android.util.Log;

/**
 * The push manager's log, through android.util.Log with tag "MobPushManager".
 */
public class LogUtils {
    private static final String TAG = "MobPushManager";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
