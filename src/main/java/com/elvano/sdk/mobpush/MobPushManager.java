/*
 * Abstract face of the push service that a push module calls; callers get it through newInstance.
 * init takes the PushListener. Query methods such as getTags, getRegistrationId and getBindUserId
 * return nothing, so their answers can only come back through that listener; isPushStopped alone
 * answers directly. attachBaseContext and onApplicationOnCreate take application-level contexts,
 * while onStart through onSaveInstanceState mirror Activity callbacks and are meant to be
 * forwarded from the host activity. Parameters given as maps carry each call's options by key.
 */
package com.elvano.sdk.mobpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * The push manager a push module drives; newInstance hands out the MobPush implementation.
 */
public abstract class MobPushManager {

    /**
     * Delegates to MobPushManagerImpl.getInstance; this type creates no object itself.
     */
    public static MobPushManager newInstance() {
        return MobPushManagerImpl.getInstance();
    }

    public abstract void init(Activity activity, PushListener listener);

    public abstract void bindUser(String user);

    public abstract void UnBind();

    public abstract void bindPhoneNum(Boolean isApplicationPrimary);

    public abstract void setNotifyIcon();

    public abstract void registerPush();

    public abstract void removePushReceiver(Map<String, Object> params);

    public abstract void addLocalNotification(Map<String, String> params);

    public abstract void attachBaseContext(Application applicationContext, Context base);

    public abstract void attachBaseContext(Application applicationContext, Context base, String appSecret);

    public abstract void clearLocalNotifications();

    public abstract void onApplicationOnCreate(Context applicationContext);

    public abstract void removeLocalNotification(Map<String, String> params);

    public abstract void setSilenceTime(Map<String, Object> params);

    public abstract void setAppForegroundHiddenNotification(Boolean isHidden);

    public abstract void getTags();

    public abstract void setBadge(Boolean clear);

    public abstract void addTags(Map<String, Object> params);

    public abstract void deleteTags(Map<String, Object> params);

    public abstract void stopPush();

    public abstract void cleanTags();

    public abstract void getRegistrationId();

    public abstract void getBindUserId();

    /**
     * Returns the Boolean wrapper type, so an implementation may return null.
     */
    public abstract Boolean isPushStopped();

    public abstract void restartPush();

    public abstract void setClickNotificationToLaunchMainActivity(Boolean enable);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onStart();
}
