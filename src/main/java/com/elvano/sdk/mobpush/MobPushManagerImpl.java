/*
 * Connects a host app to the MobPush notification SDK through a lazily created singleton. Public
 * methods pass each request straight to MobPush's static API, and the receiver registered by
 * registerPush turns SDK callbacks into PushListener.onResult(name, payload, status) calls, where
 * status is 1 for success and -1 for failure. Alias and tag requests return nothing directly;
 * their outcomes arrive later through the receiver's alias and tag callbacks. init stores the
 * listener that these result paths call, so it has to run before registerPush and before any
 * request whose result is reported.
 */
package com.elvano.sdk.mobpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.elvano.sdk.mobpush.config.PushBean;
import com.elvano.sdk.mobpush.utils.LogUtils;

import java.util.Map;

public class MobPushManagerImpl extends MobPushManager {


    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls still produce a
     * single object.
     */
    private static MobPushManagerImpl instance = null;

    public static synchronized MobPushManagerImpl getInstance() {
        if (instance == null) {
            instance = new MobPushManagerImpl();
        }
        return instance;
    }

    /**
     * Written to the debug log by init and not used anywhere else.
     */
    private String version = "1.0.6";

    private Activity mActivity;
    /**
     * Kept so removePushReceiver can unregister the same object that registerPush added.
     */
    private MobPushReceiver receiver;
    private PushListener pushListener;

    /**
     * Stores the activity and listener and replaces any from an earlier call; no SDK call is made
     * here.
     */
    @Override
    public void init(Activity activity, PushListener listener) {
        this.mActivity = activity;
        this.pushListener = listener;
        LogUtils.d("MobPushManagerImpl version " + version);
    }

    /**
     * Encodes the bytes in the platform default charset, then strips the line breaks that the
     * DEFAULT flag inserts and any spaces, giving one line; "abc" becomes "YWJj".
     */
    private String getBase64(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replace("\n", "").replace(" ", "");
    }

    @Override
    public void bindUser(String user) {
        LogUtils.v("bindUser = " + user);
        // The outcome arrives later in onAliasCallback with operation 1 and is reported under the
        // name "bindUser".
        MobPush.setAlias(user);
    }

    @Override
    public void UnBind() {
        LogUtils.v("UnBind");
        // Reported through onAliasCallback with operation 2 under the name "UnBind".
        MobPush.deleteAlias();
    }

    @Override
    public void bindPhoneNum(Boolean isApplicationPrimary) {
        LogUtils.v("undefined");
    }

    @Override
    public void setNotifyIcon() {
        LogUtils.v("setNotifyIcon");
    }

    /**
     * Type codes used only to tell reportTagsOrAlias which name table to read.
     */
    private int ALIAS = 1;
    private int TAGS = 2;

    /**
     * Maps an SDK operation code to the listener method name. For example, TAGS with operation 1
     * gives "addTags", and ALIAS with operation 0 gives "getBindUserId"; an operation outside 0 to
     * 2 leaves the name empty. An error code of 0 becomes status 1, and any other code becomes -1.
     */
    private void reportTagsOrAlias(int type, int operation, int code, String alias, String[] tags) {
        String methodName = "";
        if (type == TAGS) {
            switch (operation) {
                case 0:
                    methodName = "getTags";
                    break;
                case 1:
                    methodName = "addTags";
                    break;
                case 2:
                    methodName = "deleteTags";
                    break;
            }
        } else if (type == ALIAS) {
            switch (operation) {
                case 0:
                    methodName = "getBindUserId";
                    break;
                case 1:
                    methodName = "bindUser";
                    break;
                case 2:
                    methodName = "UnBind";
                    break;
            }
        }
        // Only one of alias and tags is filled, depending on which callback made the call; the
        // other stays null.
        PushBean pushBean = new PushBean();
        pushBean.alias = alias;
        pushBean.tags = tags;
        if (code == 0) {
            pushListener.onResult(methodName, pushBean, 1);
        } else {
            pushListener.onResult(methodName, pushBean, -1);
        }

    }

    @Override
    public void registerPush() {
        // Each call builds a new receiver and overwrites the field, so removePushReceiver only
        // removes the most recent one.
        receiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage smPushMessage) {
                // Custom messages are only logged and are not passed to the listener.
                LogUtils.v("onCustomMessageReceive:" + smPushMessage.toString());
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage smPushMessage) {
                LogUtils.v("onNotifyMessageReceive:" + smPushMessage.toString());
                PushBean pushBean = new PushBean();
                pushBean.content = smPushMessage.getContent();
                pushBean.messageId = smPushMessage.getMessageId();
                pushBean.styleContent = smPushMessage.getStyleContent();
                pushBean.title = smPushMessage.getTitle();
                pushBean.style = smPushMessage.getStyle();
                pushBean.timestamp = smPushMessage.getTimestamp();
                pushBean.extrasMap = smPushMessage.getExtrasMap();

                // The message id marks local notifications, so the same PushBean goes out as
                // either a local or a remote receipt, both with status 1.
                if ("DEFAULT_LOCAL_NOTIFICATION_TAG".equals(smPushMessage.getMessageId())) {
                    pushListener.onResult("receiveLocalNotification", pushBean, 1);
                } else {
                    pushListener.onResult("receiveRemoteNotification", pushBean, 1);
                }
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage smPushMessage) {
                LogUtils.v("onNotifyMessageOpenedReceive:" + smPushMessage.toString());
                // Resolves this package's own launcher activity, so a tap reopens the app rather
                // than a screen chosen by the message.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The tap opens this app's launcher. FLAG_ACTIVITY_NEW_TASK is required because the
                // activity is started from an application context rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MobSDK.getContext().startActivity(intent);
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                // getTags 0
                // addTags 1
                // deleteTags 2
                reportTagsOrAlias(TAGS, operation, errorCode, null, tags);
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                // getAlias 0
                // setAlias 1
                // deleteAlias 2
                reportTagsOrAlias(ALIAS, operation, errorCode, alias, null);
            }

        };
        MobPush.addPushReceiver(receiver);
    }

    @Override
    public void removePushReceiver(Map<String, Object> params) {
        MobPush.removePushReceiver(receiver);
    }

    @Override
    public void addLocalNotification(Map<String, String> params) {
        LogUtils.v("addLocalNotification" + params);
        String title = params.get("title");
        String content = params.get("content");
        String showFlags = params.get("isAlarm");
        String notificationId = params.get("notificationId");
        String timeTamp = params.get("timeTamp");

        MobPushLocalNotification localNotification = new MobPushLocalNotification();

        localNotification.setTitle(title);
        localNotification.setContent(content);
        localNotification.setStyle(1);

        if ("0".equals(showFlags)) {
            localNotification.setVoice(false);
        } else {
            localNotification.setVoice(true);
        }
        if (TextUtils.isEmpty(notificationId)) {
            LogUtils.v("addLocalNotification failure: notificationId is empty");
            return;
        }
        localNotification.setNotificationId(Integer.parseInt(notificationId));

        if (TextUtils.isEmpty(timeTamp)) {
            LogUtils.v("addLocalNotification failure: timeTamp is empty");
            return;
        }
        // A 10-digit value is treated as seconds and gets "000" appended; "1700000000" becomes
        // 1700000000000 ms. Any other length is used unchanged.
        long time = Long.parseLong(timeTamp.length() == 10 ? timeTamp + "000" : timeTamp);
        localNotification.setTimestamp(time);
        MobPush.addLocalNotification(localNotification);
        return;
    }

    @Override
    public void attachBaseContext(Application applicationContext, Context base) {

    }

    @Override
    public void attachBaseContext(Application applicationContext, Context base, String appSecret) {

    }

    @Override
    public void clearLocalNotifications() {
        LogUtils.v("clearLocalNotifications");
        MobPush.clearLocalNotifications();
    }

    @Override
    public void onApplicationOnCreate(Context applicationContext) {

    }

    @Override
    public void removeLocalNotification(Map<String, String> params) {
        LogUtils.v("removeLocalNotification params=" + params);
        String notificationId = params.get("notificationId");
        if (TextUtils.isEmpty(notificationId)) {
            LogUtils.v("removeLocalNotification failure: notificationId is empty");
            return;
        }
        MobPush.removeLocalNotification(Integer.parseInt(notificationId));
    }

    @Override
    public void setSilenceTime(Map<String, Object> params) {
        LogUtils.v("setSilenceTime");
        // Each value must be stored as an Integer object; any other type throws ClassCastException
        // when cast.
        MobPush.setSilenceTime((Integer) params.get("startHour"), (Integer) params.get("startMinute"), (Integer) params.get("endHour"), (Integer) params.get("endMinute"));
    }

    @Override
    public void setAppForegroundHiddenNotification(Boolean isHidden) {
        LogUtils.v("setAppForegroundHiddenNotification");
        MobPush.setAppForegroundHiddenNotification(isHidden);
    }

    @Override
    public void getTags() {
        LogUtils.v("getTags");
        MobPush.getTags();
    }

    @Override
    public void setBadge(Boolean clear) {
        LogUtils.v("setBadge");
        // The caller's flag is passed through unchanged as the show-badge setting.
        MobPush.setShowBadge(clear);
    }

    @Override
    public void addTags(Map<String, Object> params) {
        LogUtils.v("addTags");
        if (params != null && params.get("tags") instanceof String[]) {
            MobPush.addTags((String[]) params.get("tags"));
            LogUtils.v("addTags success:");
        } else {
            LogUtils.v("addTags failure! -2120");
        }
    }

    @Override
    public void deleteTags(Map<String, Object> params) {
        LogUtils.v("deleteTags");
        // Has the same String[] rule as addTags; the result arrives through onTagsCallback with
        // operation 2.
        if (params != null && params.get("tags") instanceof String[]) {
            MobPush.deleteTags((String[]) params.get("tags"));
            LogUtils.v("deleteTags success:");
        } else {
            LogUtils.v("deleteTags failure! -2130");
        }
    }

    @Override
    public void stopPush() {
        LogUtils.v("stopPush");
        MobPush.stopPush();
    }


    @Override
    public void cleanTags() {
        LogUtils.v("cleanTags");
        MobPush.cleanTags();
    }

    @Override
    public void getRegistrationId() {
        // The id is delivered asynchronously and passed to the listener as a raw String, not
        // wrapped in a PushBean.
        MobPush.getRegistrationId(new MobPushCallback<String>() {

            @Override
            public void onCallback(String rid) {
                LogUtils.v("RegistrationId:" + rid);
                pushListener.onResult("getRegistrationId", rid, 1);
            }
        });
    }

    @Override
    public void getBindUserId() {
        LogUtils.v("getBindUserId");
        // The alias comes back through onAliasCallback with operation 0 and is reported as
        // "getBindUserId".
        MobPush.getAlias();
    }

    @Override
    public Boolean isPushStopped() {
        LogUtils.v("isPushStopped");
        // The SDK result is returned directly, so the call blocks only as long as MobPush takes.
        return MobPush.isPushStopped();
    }

    @Override
    public void restartPush() {
        LogUtils.v("restartPush");
        MobPush.restartPush();
    }

    @Override
    public void setClickNotificationToLaunchMainActivity(Boolean enable) {
        LogUtils.v("setClickNotificationToLaunchMainActivity");
        MobPush.setClickNotificationToLaunchMainActivity(enable);
    }


    /**
     * These lifecycle hooks are empty; the push state is handled entirely by the SDK and the
     * receiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.v("MobPushManagerImpl onNewIntent");
        if (mActivity != null) {
            mActivity.setIntent(intent);
        }
    }

    private void dealPushResponse(Intent intent) {
        if (intent != null) {
            intent.getExtras();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }
}
