/*
 * Every call checks the static open flag, which starts false, so nothing is logged until
 * setOpen(true). The one-argument forms use the tag BCore, and a null message prints as null.
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * SDK log: writes through android.util.Log while switched on by MelleRel.openLog.
 */
public class BCoreLog {
    private static final String TAG = "BCore";
    private static boolean open = false;

    public static void setOpen(boolean isOpen) {
        open = isOpen;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (open) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (open) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
