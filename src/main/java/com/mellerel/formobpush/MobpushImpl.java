/*
 * Maps a bridge-style push API, where each call takes a loosely typed map, onto a MobPushManager
 * and the MobPush and MobSDK statics, and sends results back as JSON strings through
 * MobPushCallback. One lazily created singleton holds the manager, the activity context stored by
 * init, the abroad flag parsed by attachBaseContext, and a once-only flag. The SDK policy grant,
 * the domain and the notification icon are applied only when a "checkPAStatus" module callback
 * reports code 1. The icon lookup there uses the context from init, so init must run first for it
 * to succeed. Results the manager reports to pushListener are reshaped by function name before
 * they are forwarded.
 */
package com.mellerel.formobpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.pushsdk.MobPush;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.mobpush.BcorePushConst;
import com.elvano.bcore.module.mobpush.MobPushBase;
import com.elvano.bcore.module.mobpush.MobPushCallback;
import com.elvano.sdk.mobpush.MobPushManager;
import com.elvano.sdk.mobpush.PushListener;
import com.elvano.sdk.mobpush.config.PushBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobpushImpl extends MobPushBase {

    /**
     * Created once in the constructor and shared by every call, so all map-based entry points act
     * on the same manager.
     */
    private MobPushManager pushManager;

    /**
     * Only written to the log in init.
     */
    private String version = "MobPushImpl_1.1.6";

    /**
     * Holds the single instance; getInstance creates it on first use.
     */
    private static MobpushImpl instance;
    private Map<String, String> sdkConfig;
    /**
     * Guards startMob so the grant, the domain and the icon are applied at most once per instance,
     * even when checkPAStatus arrives more than once.
     */
    private boolean hasRead = false;


    private MobpushImpl() {
        pushManager = MobPushManager.newInstance();

    }

    /**
     * 单例获取对象
     */
    public static synchronized MobpushImpl getInstance() {
        // The method is synchronized, so two threads calling at once cannot each create an
        // instance.
        if (instance == null) {
            instance = new MobpushImpl();
        }
        return instance;
    }


    /**
     * Set by init from the activity; setNotifyIcon refuses to run while it is null, and startMob
     * reads it for the icon lookup.
     */
    private Context context;

    @Override
    public void addLocalNotification(Map<String, Object> map) {
        BCoreLog.d("addLocalNotification params" + map);
        super.addLocalNotification(map);
        // A null map does nothing and sends no callback at all.
        if (null != map) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                // A missing alertTitle, alertBody, identifier or fireDate makes toString throw a
                // NullPointerException, which the catch turns into a code -1 callback.
                params.put("title", map.get("alertTitle").toString());
                params.put("content", map.get("alertBody").toString());
                Object isAlarmTmp = map.get("isAlarm");
                if (isAlarmTmp != null) {
                    params.put("isAlarm", isAlarmTmp.toString());
                } else {
                    // An absent isAlarm defaults to "1", and that same value is echoed in the
                    // success payload.
                    params.put("isAlarm", "1");
                }

                params.put("notificationId", map.get("identifier").toString());
                params.put("timeTamp", map.get("fireDate").toString());
                pushManager.addLocalNotification(params);

                LocPushBean alarmResult = new LocPushBean();
                LocBean alarmData = new LocBean();
                alarmData.setAlertBody(map.get("alertBody").toString());
                alarmData.setAlertTitle(map.get("alertTitle").toString());
                alarmData.setIsAlarm(params.get("isAlarm"));
                alarmData.setIdentifier(map.get("identifier").toString());
                alarmData.setFireDate(map.get("fireDate").toString());

                // Success is reported as soon as addLocalNotification returns without throwing,
                // and the payload echoes the input fields rather than a result from the manager.
                alarmResult.setCode(1);
                alarmResult.setMsg("添加本地推送成功");
                alarmResult.setData(alarmData);
                MobPushCallback.getInstance().pushCallback(BcorePushConst.ADDLOCALNOTIFICATION, new Gson().toJson(alarmResult));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Failure payload: code -1 and an empty data object, sent under the same
                    // ADDLOCALNOTIFICATION key as a success.
                    JSONObject result = new JSONObject();
                    result.put("code", -1);
                    result.put("msg", "添加本地推送失败");
                    JSONObject data = new JSONObject();
                    result.put("data", data);
                    MobPushCallback.getInstance().pushCallback(BcorePushConst.ADDLOCALNOTIFICATION, result.toString());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void addTags(Map<String, Object> map) {
        BCoreLog.d("addTags");
        if (checkFuc(map, "tags")) {
            // Tags arrive as one comma-separated string, e.g. "vip,beta" becomes {"vip","beta"}.
            // split drops trailing empty strings, so "vip,beta," also gives two tags.
            String[] tag = ((String) map.get("tags")).split(",");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tags", tag);
            pushManager.addTags(params);
        }
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        MobSDK.init(context);
    }

    private int isAbroad = 0;

    @Override
    public void attachBaseContext(Application application, Context context, String config) {
        BCoreLog.d("MobpushImplattachBaseContext");
        super.attachBaseContext(application, context, config);
        try {
            JSONObject data = new JSONObject(config);
            // getString throws when "is_abroad" is missing, and the catch leaves isAbroad at 0. An
            // empty value also keeps 0.
            String isabroadStr = data.getString("is_abroad");
            if (!TextUtils.isEmpty(isabroadStr)) {
                // For example, "1" becomes 1, and startMob later passes that value to
                // MobPush.setDomainAbroad.
                isAbroad = Integer.parseInt(isabroadStr);
                BCoreLog.d("MobpushImplisabroad " + isAbroad);
            }
        } catch (JSONException e) {
            BCoreLog.d("MobpushImpl config error:" + e.getMessage());
        }
    }

    @Override
    public void bindAlias(Map<String, Object> map) {
        BCoreLog.d("bindAlias");
        // Passes the alias to the manager unencoded, unlike bindUser, which Base64-encodes the id
        // first. Both go through pushManager.bindUser.
        if (checkFuc(map, "alias")) {
            String alias = (String) map.get("alias");
            pushManager.bindUser(alias);
        }
    }

    @Override
    public void bindUser(Map<String, Object> map) {
        BCoreLog.d("bindUser");
        if (checkFuc(map, "osdk_user_id")) {
            String alias = (String) map.get("osdk_user_id");
            // The user id is Base64-encoded with getBase64 before it is bound.
            pushManager.bindUser(getBase64(alias));
        }
    }

    public void cleanTags(Map<String, Object> map) {
        BCoreLog.d("cleanTags");
        pushManager.cleanTags();
    }

    @Override
    public void clearLocalNotifications(Map<String, Object> map) {
        BCoreLog.d("clearLocalNotifications");
        super.clearLocalNotifications(map);
        pushManager.clearLocalNotifications();
    }

    public void deleteAllLocalNotifications(Map<String, Object> map) {
        // Alias kept for callers that use the other platform's name; it only delegates.
        BCoreLog.d("deleteAllLocalNotifications兼容IOS/unity");
        clearLocalNotifications(map);
    }

    public void deleteLocalNotification(Map<String, Object> map) {
        BCoreLog.d("deleteLocalNotification兼容IOS/unity");
        removeLocalNotification(map);
    }

    public void deleteTags(Map<String, Object> map) {
        BCoreLog.d("deleteTags");
        if (checkFuc(map, "tags")) {
            String[] tag = ((String) map.get("tags")).split(",");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tags", tag);
            pushManager.deleteTags(params);
        }
    }

    public void deleteUser(Map<String, Object> map) {
        BCoreLog.d("deleteUser兼容IOS/unity");
        unBindUser(map);
    }

    @Override
    public void getBindUserId(Map<String, Object> map) {
        super.getBindUserId(map);
        BCoreLog.d("getBindUserId");
        // The id itself is not returned here. Whatever the manager reports is expected to come
        // back through pushListener.
        pushManager.getBindUserId();
    }

    @Override
    public void getRegistrationId(Map<String, Object> map) {
        pushManager.getRegistrationId();
    }

    public void getTags(Map<String, Object> map) {
        BCoreLog.d("getTags");
        pushManager.getTags();
    }


    @Override
    public void init(Activity activity, Map<String, String> map) {
        BCoreLog.d("MobPushImplinit " + version);
        super.init(activity, map);
        context = activity;
        // Registers pushListener, which receives the manager's result callbacks.
        pushManager.init(activity, pushListener);
    }

    public boolean isPushStopped(Map<String, Object> map) {
        return pushManager.isPushStopped();
    }

    @Override
    public void onModuleCallback(String key, String value) {
        super.onModuleCallback(key, value);
        BCoreLog.d("mobPush onModuleCallback " + key);
        // Only "checkPAStatus" is handled. Its value must be JSON whose "code" is 1 to start the
        // SDK. Any other code, a missing code or malformed JSON is only logged.
        if ("checkPAStatus".equals(key)) {
            try {
                JSONObject json = new JSONObject(value);
                BCoreLog.d("mobPush json " + json);
                if (json.getInt("code") == 1) {
                    startMob();
                } else {
                    BCoreLog.d("mobPush 不同意隐私合规。");
                }
            } catch (Exception e) {
                e.printStackTrace();
                BCoreLog.d("mobPush 隐私合规报错了");
            }
        }
    }

    // 隐私协议同意后只执行一次：提交授权结果、设置海外域名和通知图标
    private void startMob() {
        if (!hasRead) {
            MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    BCoreLog.d("MobPushImpl同意隐私协议");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    BCoreLog.d("MobPushImpl拒绝隐私协议");
                }
            });
            // Uses the flag parsed in attachBaseContext. It stays 0 if the config had no usable
            // "is_abroad".
            MobPush.setDomainAbroad(isAbroad);
            try {
                // Looks up a drawable named "push_icon" in the app package. A result of 0 means it
                // was not found; this is logged, but the 0 is still passed to setNotifyIcon.
                int res = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
                if (res == 0) {
                    BCoreLog.e("error:icon is null");
                }
                MobPush.setNotifyIcon(res);
            } catch (Exception e) {
                BCoreLog.e("error icon res");
            }
            // Set even when the icon lookup failed, so a later checkPAStatus does not retry it.
            hasRead = true;
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushManager.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the activity is resumed, clicks on notifications are set not to launch the main
        // activity; onStop sets this back to true.
        MobPush.setClickNotificationToLaunchMainActivity(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        MobPush.setClickNotificationToLaunchMainActivity(true);
    }

    @Override
    public void registerPush(Map<String, Object> map) {
        BCoreLog.d("registerPush");
        super.registerPush(map);
        pushManager.registerPush();
    }

    @Override
    public void removeLocalNotification(Map<String, Object> params) {
        BCoreLog.d("removeLocalNotification ");
        super.removeLocalNotification(params);
        try {
            // The "identifier" key is preferred, with "notificationId" as the fallback. A
            // non-String value or a null map throws inside the try, so nothing is removed and the
            // error is only printed.
            String notificationId = (String) params.get("identifier");
            if (TextUtils.isEmpty(notificationId)) {
                notificationId = (String) params.get("notificationId");
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("notificationId", notificationId);
            pushManager.removeLocalNotification(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartPush(Map<String, Object> map) {
        pushManager.restartPush();
    }

    public void setAppForegroundHiddenNotification(Map<String, Object> map) {
        // Always passes true; the map is ignored.
        pushManager.setAppForegroundHiddenNotification(true);
    }

    public void setClickNotificationToLaunchMainActivity(Map<String, Object> map) {
        BCoreLog.d("deleteAllLocalNotifications兼容IOS/unity");
        // Always passes false; the map is ignored.
        pushManager.setClickNotificationToLaunchMainActivity(false);
    }

    public void setNotifyIcon(Map<String, Object> map) {
        // Needs init to have stored the activity context, because the icon is resolved through its
        // resources.
        if (context == null) {
            BCoreLog.e("mobpush init first!!!!");
            return;
        }
        if (checkFuc(map, "icon")) {
            try {
                // The "icon" value is a drawable resource name such as "push_icon", resolved in
                // the app's own package.
                int res = context.getResources().getIdentifier(map.get("icon").toString(), "drawable", context.getPackageName());
                if (res == 0) {
                    BCoreLog.e("error icon res");
                }
                MobPush.setNotifyIcon(res);
            } catch (Exception e) {
                BCoreLog.e("error icon res");
            }
        }


    }

    public void setSilenceTime(Map<String, Object> map) {
        pushManager.setSilenceTime(map);
    }

    /**
     * Lower-case alias of setNotifyIcon for callers that use that spelling.
     */
    public void setnotifyicon(Map<String, Object> map) {
        setNotifyIcon(map);
    }

    public void stopPush(Map<String, Object> map) {
        pushManager.stopPush();
    }

    @Override
    public void unBindUser(Map<String, Object> map) {
        super.unBindUser(map);
        BCoreLog.d("unBindUser");
        pushManager.UnBind();
    }

    /**
     * Returns true only for a non-null map whose value under key is a String, so callers can cast
     * it directly.
     */
    private boolean checkFuc(Map<String, Object> map, String key) {
        BCoreLog.d("checkFuc:" + key);
        if (map == null) {
            return false;
        }
        // A null or absent value also fails this instanceof check.
        if (!(map.get(key) instanceof String)) {
            BCoreLog.e("checkFuc: " + map.get(key) + " is not string");
            return false;
        }
        return true;
    }


    /**
     * Receives the manager's results. One overload takes a PushBean and the other a plain string.
     */
    PushListener pushListener = new PushListener() {

        @Override
        public void onResult(String funcName, PushBean pushBean, int code) {
            BCoreLog.d("funcName:" + funcName + "  " + code + "  result:" + pushBean.toString());
            // Function names are compared with ==, which is a reference comparison. Only funcName
            // values that are the same String objects as these constants take the tag branch.
            if (funcName == BcorePushConst.ADDTAGS
                    || funcName == BcorePushConst.DELETETAGS
                    || funcName == BcorePushConst.CLEANTAGS
                    || funcName == BcorePushConst.GETTAGS) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", code);
                    result.put("msg", code == 1 ? "成功" : "失败");
                    // With tags, the payload is {"code":1,"msg":"成功","data":{"tags":[...]}}.
                    // Without them, data is an empty string.
                    if (pushBean.tags != null) {
                        JSONObject dataTag = new JSONObject();
                        dataTag.put("tags", new JSONArray(pushBean.tags));
                        result.put("data", dataTag);
                    } else {
                        result.put("data", "");
                    }
                    MobPushCallback.getInstance().pushCallback(funcName, result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DataBean result = new DataBean();
                result.setCode(code);
                result.setMsg(code == 1 ? "成功" : "失败");
                result.setData(pushBean);
                String data = new Gson().toJson(result);
                // A bindUser result is sent twice. The "bindUser" copy inverts the code, so a
                // manager code of 1 becomes 0 and any other code becomes 1. The "bindAlias" copy
                // keeps the manager's code, so 1 stays 1.
                if ("bindUser".equals(funcName)) {
                    DataBean userResult = new DataBean();
                    userResult.setCode(code == 1 ? 0 : 1);
                    userResult.setMsg(code == 1 ? "成功" : "失败");
                    userResult.setData(pushBean);
                    MobPushCallback.getInstance().pushCallback("bindUser", new Gson().toJson(userResult));
                    MobPushCallback.getInstance().pushCallback("bindAlias", data);
                } else {
                    MobPushCallback.getInstance().pushCallback(funcName, data);
                }
            }
        }

        @Override
        public void onResult(String funcName, String pushBeanToken, int code) {
            BCoreLog.d("funcName:" + funcName + "  " + code + "  result:" + pushBeanToken);
            StringBean result = new StringBean();
            result.setCode(code);
            // In this overload msg carries the function name, not a success or failure text, and
            // data carries the raw string.
            result.setMsg(funcName);
            result.setData(pushBeanToken);
            String data = new Gson().toJson(result);
            MobPushCallback.getInstance().pushCallback(funcName, data);
        }
    };


    /**
     * 进行Base64编码
     */
    private String getBase64(String str) {
        // Encodes the platform default-charset bytes of str. Base64.DEFAULT wraps its output into
        // lines and ends it with a newline, so the newlines and any spaces are removed to leave
        // one continuous token. A null str throws.
        String result = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        result = result.replace("\n", "");
        result = result.replace(" ", "");
        return result;
    }


}
