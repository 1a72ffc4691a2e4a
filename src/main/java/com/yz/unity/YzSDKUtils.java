/*
 * Wraps a module result for the game; on a JSON error the partly built object is still returned.
 */
package com.yz.unity;

import com.elvano.bcore.base.BCoreLog;

import org.json.JSONException;
import org.json.JSONObject;

public class YzSDKUtils {

    /**
     * The message the game receives: {"moduleName":..,"functionName":..,"result":..}, the result
     * being the module's JSON text as it came.
     */
    public static String getCallBackJson(String moduleName, String functionName, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", moduleName);
            json.put("functionName", functionName);
            // Stored as a string, so a module's JSON arrives escaped rather than nested; a null
            // result leaves the key out, because put with null removes the name.
            json.put("result", result);
        } catch (JSONException e) {
            BCoreLog.e("callback json:" + e.getMessage());
        }
        return json.toString();
    }
}
