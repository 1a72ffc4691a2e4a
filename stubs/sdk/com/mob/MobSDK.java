// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the application context, takes the privacy policy grant and follows whether an activity of
 * the app is started (in the foreground).
 */
public class MobSDK {
    private static Context context;
    private static int started;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        started = 0;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStarted(Activity activity) {
                    started++;
                }

                public void onActivityStopped(Activity activity) {
                    started--;
                }

                public void onActivityCreated(Activity activity, Bundle state) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        Log.d("MobSDK", "init " + context.getPackageName());
    }

    public static Context getContext() {
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, final OperationCallback<Void> callback) {
        Log.d("MobSDK", "policy grant " + granted);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(null));
        }
    }

    /** Glue for the replacement's MobPush: true while an activity of the app is started. */
    public static boolean isAppForeground() {
        return started > 0;
    }
}
