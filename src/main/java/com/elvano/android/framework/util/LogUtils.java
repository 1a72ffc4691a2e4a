/*
 * Writes to android.util.Log under the tag HttpUtils; String.valueOf turns a null message into the
 * text null.
 */
package com.elvano.android.framework.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "HttpUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
