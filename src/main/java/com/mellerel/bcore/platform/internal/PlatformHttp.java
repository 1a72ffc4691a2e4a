/*
 * Keeps the user agreement URL in the prefs "yz_sdk_normal" and flags when it changes.
 * getUserAgreementUrl posts the game id to the platform server and hands whatever body comes back
 * to checkPAConfig. checkPAConfig either stores the URL or logs the answer and drops it, and a
 * failed request is only logged. The "hasNewPA" flag is only ever set here, never cleared.
 */
package com.mellerel.bcore.platform.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;

/**
 * The user agreement's URL: from the bundled privacy.json or the platform server, kept in the
 * prefs "yz_sdk_normal" as "privacyPAUrl".
 */
public class PlatformHttp {

    /**
     * Stores the URL of {"code":1,"data":{"privacyPAUrl":url}}. A URL other than a stored one sets
     * "hasNewPA", so the agreement is shown again; anything else is logged and ignored.
     */
    public static void checkPAConfig(String json, Activity activity) {
        String url;
        try {
            JSONObject config = JsonUtils.parseObject(json);
            org.json.JSONObject data = config.optJSONObject("data");
            url = config.getIntValue("code") == 1 && data != null ? data.optString("privacyPAUrl") : "";
        } catch (RuntimeException e) {
            url = "";
        }
        if (TextUtils.isEmpty(url)) {
            BCoreLog.e("PAConfig invalid:" + json);
            return;
        }
        SharedPreferences preferences = activity.getApplicationContext()
                .getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        String oldUrl = preferences.getString("privacyPAUrl", "");
        SharedPreferences.Editor editor = preferences.edit().putString("privacyPAUrl", url);
        // On the first store there is no old value, so no flag is set. With "a" stored and "b"
        // received, the flag is set. With "a" stored and "a" received, the value is rewritten and
        // the flag is left as it was.
        if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(url)) {
            BCoreLog.d("new PA:" + url);
            editor.putBoolean("hasNewPA", true);
        }
        editor.apply();
    }

    /**
     * Asks the platform server for the agreement's URL, then stores it with checkPAConfig.
     */
    public static void getUserAgreementUrl(final Activity activity) {
        // Uses the same base URL setting and default as the plug-in's other server calls.
        String url = ConfigHandler.getInstance().getConfigInfo("server_url", "http://127.0.0.1:8765") + "/platform/agreement";
        RequestParams params = new RequestParams();
        params.addBodyParameter("game_id", PlatformConfig.getInstance().getData("osdk_game_id", ""));
        // Allows one retry, whereas BaseTools.post sends with none.
        new HttpUtils().configRequestRetryCount(1).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                checkPAConfig(body, activity);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BCoreLog.e("agreement url failed:" + msg);
            }
        });
    }
}
