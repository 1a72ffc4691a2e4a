/*
 * Holds the game's start until the user privacy agreement is settled, then opens MainActivity.
 * onCreate reads the "sp_url_type" setting and the privacy switch. When both are on, it refreshes
 * the agreement URL. It then either goes straight to realInit, if the agreement was read and
 * nothing newer is flagged, or calls MelleRel.init with itself as the listener. onMelleRel sets
 * two shared flags, one for the platform init callback and one for the checkPAStatus callback.
 * callBackInit launches MainActivity only once both are set, and a failed init or a rejected
 * agreement ends the process.
 */
package com.elvano.shjh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.bcore.platform.internal.PlatformConfig;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.openapi.OnMelleRelListener;
import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.AppUtils;
import com.yz.unity.YzSDK;
import com.yz.unity.YzSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the MelleRel listener, so every platform callback passes through onMelleRel
 * while this activity is alive.
 */
public class PrivacyActivity extends Activity implements OnMelleRelListener {

    public static final String TAG = "shjh";
    /**
     * Caches the stored "isRead" flag; once true, preferences are no longer consulted.
     */
    private boolean isRead;
    /**
     * Filled only by a successful platform init callback and handed to MainActivity by realInit.
     */
    private String savedModuleName,savedMethodName;
    private String savedResult = null;
    /**
     * Set only in onMelleRel; the two callbacks may arrive in either order because callBackInit
     * checks both.
     */
    public boolean hasReceiveInitCallBack = false;
    public boolean hasReceivePaStatusCallBack = false;

    /**
     * With no stored "privacyPAUrl" (absent or empty), the bundled privacy.json config is applied
     * first; the URL request is issued in every case.
     */
    private void checkUserAgreement(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        String oldUrl = preferences.getString("privacyPAUrl", "");
        if (TextUtils.isEmpty(oldUrl)) {
            getLocalUserAgreement(activity);
        }
        PlatformHttp.getUserAgreementUrl(activity);
    }

    /**
     * Loads the text of "privacy.json", logs it and passes it to checkPAConfig.
     */
    private void getLocalUserAgreement(Activity activity) {
        String str = AppUtils.readFileToString(activity, "privacy.json");
        BCoreLog.d("PAConfig");
        BCoreLog.d(str);
        PlatformHttp.checkPAConfig(str, activity);
    }


    /**
     * Defaults to false when the "hasNewPA" key has never been written.
     */
    private boolean hasNewPA() {
        return getApplicationContext().getSharedPreferences(
                "yz_sdk_normal", Context.MODE_PRIVATE).getBoolean("hasNewPA", false);
    }

    private Boolean isOpenUserPrivacy() {
        Map superMap = PlatformConfig.getInstance().getMapBySdkType("0");
        Map platformMap = PlatformConfig.getInstance().getMapBySdkType("1");

        // A fresh map is filled so neither source map is changed; keys from only one source are
        // copied, never a merge of both.
        Map configMap = new HashMap<>();
        if (superMap != null && !superMap.isEmpty()) {
            configMap.putAll(superMap);
        } else if (platformMap != null && !platformMap.isEmpty()) {
            configMap.putAll(platformMap);
        }
        // A missing "mellerel_users_privacy" key counts as enabled; a present key enables only for
        // "1". The platform map ("1") is used only when the super map ("0") is null or empty.
        return configMap.get("mellerel_users_privacy") == null || "1".equals(configMap.get("mellerel_users_privacy"));
    }

    /**
     * A false result is not cached, so the next call reads the preference again.
     */
    private boolean isRead() {
        if (isRead) {
            return true;
        } else {
            SharedPreferences preferences = getApplicationContext()
                    .getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
            isRead = preferences.getBoolean("isRead", false);
        }
        return isRead;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PrivacyActivity onCreate");
        // Defaults to "1" when unset; any other value skips agreement handling and launches
        // MainActivity immediately.
        String spUrlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type", "1");
        if ("1".equals(spUrlType) && isOpenUserPrivacy()) {
            checkUserAgreement(this);
        }
        if (isOpenUserPrivacy() && "1".equals(spUrlType)) {
            // When the agreement was already accepted and no newer one is flagged, MelleRel.init
            // is skipped here, so MainActivity starts without "savedValues".
            if (isRead() && !hasNewPA()) {
                realInit();
            } else {
                // onCreate already runs on the UI thread, so runOnUiThread executes this runnable
                // at once rather than queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MelleRel.init(PrivacyActivity.this, PrivacyActivity.this);
                    }
                });
            }
        } else {
            realInit();
        }
    }

    /**
     * Exits the whole process with status 0 instead of just finishing this activity.
     */
    public void onPrivateRejected() {
        Log.i(TAG, "拒绝隐私协议,退出游戏");
        System.exit(0);
    }

    @Override
    public void onMelleRel(String moduleName, String funcName, String result) {
        Log.d(TAG, "moduleName：" + moduleName + "\nfuncName：" + funcName
                + "\nresult：" + result);
        if (moduleName.equals("platform") && funcName.equals("init")) {
            //回调格式
            JSONObject jsonObject = JsonUtils.parseObject(result);
            // Only code -1 counts as failure; any other code saves the callback and marks init as
            // received.
            int code = jsonObject.getIntValue("code");
            if (code == -1) {
                Log.d("MelleRel", "初始化失败" + code + ":" + jsonObject.getString("msg"));
                onPrivateRejected();
            } else {
                savedModuleName = moduleName;
                savedMethodName = funcName;
                savedResult = result;
                hasReceiveInitCallBack = true;
                callBackInit();
            }
        }else if (moduleName.equals("platform") && funcName.equals("checkPAStatus")) {
            JSONObject jsonObject = JsonUtils.parseObject(result);
            int code = jsonObject.getIntValue("code");
            // Only code 1 counts as acceptance. Since System.exit does not return normally, the
            // Unity forward below happens only on acceptance, after callBackInit may already have
            // started MainActivity.
            if (code == 1) {
                Log.i(TAG, "已同意隐私协议，等待初始化回调！");
                hasReceivePaStatusCallBack = true;
                callBackInit();
            } else {
                onPrivateRejected();
            }
            UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(),
                    YzSDK.getMethodName(),
                    YzSDKUtils.getCallBackJson(moduleName, funcName, result));
        } else {
            //其他模块方法的监听结果
            Log.d("MelleRel", "其他模块方法的监听结果");
            // Unlike the init callback, which reaches MainActivity through "savedValues", every
            // other callback goes straight to the Unity object.
            UnityPlayer.UnitySendMessage(YzSDK.getGameObjectName(),
                    YzSDK.getMethodName(),
                    YzSDKUtils.getCallBackJson(moduleName, funcName, result));
        }

    }

    /**
     * Example: init arrives first, so one flag is true and the method returns; checkPAStatus then
     * sets the second flag and realInit runs.
     */
    void callBackInit()
    {
        //两个回调都到达了 才进行对应的SDK初始化操作
        Log.d(TAG, "callBackInit hasReceiveInitCallBack:"+hasReceiveInitCallBack+" hasReceivePaStatusCallBack:"+hasReceivePaStatusCallBack);
        if(!hasReceiveInitCallBack)
        {
            return;
        }
        if(!hasReceivePaStatusCallBack)
        {
            return;
        }
        realInit();
    }

    /**
     * Returns true for null or "" and false for any other string.
     */
    public boolean isNullOrEmpty(String savedResult) {
        return (savedResult == null) || savedResult.isEmpty();
    }

    /**
     * The "savedValues" extra is added only after an init callback stored a module name, in the
     * order module, method, result. finish removes this activity, so back navigation does not
     * return to it.
     */
    void realInit()
    {
        //启动MainActivity，并传递保存的初始化回调结果
        Log.d(TAG, "同意隐私协议，启动MainActivity");
        Intent intent = new Intent();
        Log.d(TAG, "savedModuleName启动MainActivity");
        if (!isNullOrEmpty(savedModuleName)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(savedModuleName);
            list.add(savedMethodName);
            list.add(savedResult);
            intent.putStringArrayListExtra("savedValues",list);
        }

        intent.setClass(PrivacyActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
