/*
 * Builds the JSON sign-in parameters that the plug-in sends for verification, taking the game id
 * from the platform config.
 */
package com.mellerel.formleformal;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.bcore.platform.internal.PlatformConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the platform plug-in.
 */
public class PluginBase {

    /**
     * The parameters the platform server verifies a sign-in with: the SDK's uid and token, and the
     * game id from the platform config ("osdk_game_id").
     */
    public static JSONObject assembleLoginPlatformParam(String uid, String token) {
        JSONObject json = new JSONObject();
        try {
            // A null uid or token becomes "", so both keys are always present.
            json.put("uid", uid == null ? "" : uid);
            json.put("token", token == null ? "" : token);
            json.put("game_id", PlatformConfig.getInstance().getData("osdk_game_id", ""));
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            BCoreLog.e("assembleLoginPlatformParam:" + e.getMessage());
        }
        return json;
    }
}
