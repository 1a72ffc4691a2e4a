/*
 * Bridges a Unity game to the MelleRel SDK. Unity calls static methods that turn JSON strings into
 * maps and pass them to the MelleRel invoke variants. SDK results come back through one listener
 * and are sent via UnitySendMessage to the object and method stored by setGameObject. The platform
 * init callback is handled apart: a background thread resends it until Unity calls
 * setReceiveCallBack, so the result still arrives if Unity sets its receiver after init finishes.
 */
package com.yz.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.mellerel.openapi.OnMelleRelListener;
import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;
import com.elvano.bcore.base.BCoreLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YzSDK {
    /**
     * Volatile so that names written by setGameObject on the caller's thread become visible to the
     * resend thread.
     */
    private static volatile String gameObjectName = "";
    private static volatile String methodName = "";
    /**
     * Only ever set to true; while it stays false, each resend thread started by saveInitCallBack
     * keeps looping.
     */
    private static volatile boolean isReceiveInitCallBack = false;


    private static OnMelleRelListener listener = new OnMelleRelListener() {
        @Override
        public void onMelleRel(final String moduleName, final String functionName, final String jsonData) {
            BCoreLog.e("Unity", "call back:" + moduleName + functionName + jsonData);
            // Only the platform/init pair goes to the retry path; every other callback is sent
            // once, even if the target names are still empty.
            if (moduleName.equals("platform") && functionName.equals("init")) {
                saveInitCallBack(moduleName, functionName, jsonData);
            } else {
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, YzSDKUtils.getCallBackJson(moduleName, functionName, jsonData));
            }
        }
    };

    public static void init(final Activity activity) {
        // Logging is switched on before init; openLog can change it afterwards.
        MelleRel.openLog(true);
        MelleRel.init(activity, listener);
    }

    public static void setGameObject(String gameObject, String method) {
        BCoreLog.e("Unity", "setGameObject:" + gameObject + "," + method);
        gameObjectName = gameObject;
        methodName = method;
    }

    public static void openLog(boolean isDebug) {
        MelleRel.openLog(isDebug);
    }

    /**
     * Values keep their org.json types, so {"a":1,"b":{"c":2}} maps a to Integer 1 and b to a
     * JSONObject, not a nested Map. A key whose get throws is logged and left out, and the rest
     * are still copied.
     */
    public static Map<String, Object> getMap(JSONObject jsonObject) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        Iterator<String> keyIter = jsonObject.keys();
        String key;
        Object value;
        while (keyIter.hasNext()) {
            key = keyIter.next();
            try {
                value = jsonObject.get(key);
                valueMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueMap;
    }

    public static void invoke(String moduleName, String functionName, String jsonData) throws JSONException {
        // Null or empty input passes a null map rather than an empty one; malformed JSON throws
        // JSONException to the caller before the SDK is called.
        if (jsonData != null && !"".equals(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            Map<String, Object> map = getMap(jsonObject);
            MelleRel.invoke(moduleName, functionName, map);
        } else {
            MelleRel.invoke(moduleName, functionName, null);
        }
    }

    public static void forbidMoudle(String moduleName) {
        MelleRel.forbidModule(moduleName);
    }

    public static String getGameObjectName() {
        return gameObjectName;
    }

    public static String getMethodName() {
        return methodName;
    }

    /**
     * Converts the JSON exactly as invoke does and returns the SDK's result unchanged.
     */
    public static String invokeString(String moduleName, String functionName, String jsonData) throws JSONException {
        if (jsonData != null && !"".equals(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            Map<String, Object> map = getMap(jsonObject);
            return MelleRel.invokeString(moduleName, functionName, map);
        } else {
            return MelleRel.invokeString(moduleName, functionName, null);
        }
    }

    public static int invokeInt(String moduleName, String functionName, String jsonData) throws JSONException {
        if (jsonData != null && !"".equals(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            Map<String, Object> map = getMap(jsonObject);
            return MelleRel.invokeInt(moduleName, functionName, map);
        } else {
            return MelleRel.invokeInt(moduleName, functionName, null);
        }
    }

    public static float invokeFloat(String moduleName, String functionName, String jsonData) throws JSONException {
        if (jsonData != null && !"".equals(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            Map<String, Object> map = getMap(jsonObject);
            return MelleRel.invokeFloat(moduleName, functionName, map);
        } else {
            return MelleRel.invokeFloat(moduleName, functionName, null);
        }
    }

    public static boolean invokeBool(String moduleName, String functionName, String jsonData) throws JSONException {
        if (jsonData != null && !"".equals(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            Map<String, Object> map = getMap(jsonObject);
            return MelleRel.invokeBool(moduleName, functionName, map);
        } else {
            return MelleRel.invokeBool(moduleName, functionName, null);
        }
    }

    /**
     * Sends showLogo set to false to the platform module, with no JSON step.
     */
    public static void closeSplash() {
        Map<String, Object> map = new HashMap<>();
        map.put("showLogo", false);
        MelleRel.invoke("platform", "showLogo", map);
    }

    public static boolean hasReceiveInitCallBack() {
        return isReceiveInitCallBack;
    }

    /**
     * Unity should call this once it has handled the init message; the resend loop sees the flag
     * on its next pass, within about 100 ms.
     */
    public static void setReceiveCallBack() {
        isReceiveInitCallBack = true;
    }

    // Re-sends the init result to Unity every 100 ms until Unity confirms receipt.
    private static void saveInitCallBack(final String moduleName, final String functionName, final String jsonData) {
        BCoreLog.e("Unity", "saveInitCallBack begin");
        new Thread() {
            @Override
            public void run() {
                // The flag is read on every pass, and an interrupt is only logged, so the flag
                // alone ends the loop.
                while (!isReceiveInitCallBack) {
                    // Until setGameObject gives both names, the loop sends nothing and just waits.
                    if (!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(methodName)) {
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, YzSDKUtils.getCallBackJson(moduleName, functionName, jsonData));
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
