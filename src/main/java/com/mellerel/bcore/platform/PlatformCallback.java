/*
 * The single point where the platform plug-in's results reach the game. Each public method names a
 * function, and send wraps the code, the message and, for logout only, the type into JSON that it
 * passes to MelleRel.onResult.
 */
package com.mellerel.bcore.platform;

import com.elvano.bcore.base.BCoreLog;
import com.mellerel.openapi.MelleRel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform plug-in's results, handed to the game as ("platform", function, {"code":..,"msg":..}).
 */
public class PlatformCallback {
    private static final PlatformCallback instance = new PlatformCallback();

    public static PlatformCallback getInstance() {
        return instance;
    }

    public void initResult(String msg, int code) {
        send("init", msg, code, null);
    }

    public void loginResult(String msg, int code) {
        send("login", msg, code, null);
    }

    /**
     * type: 109 for a plain logout, 110 for a logout by account switch.
     */
    public void logoutResult(String msg, int code, int type) {
        send("logout", msg, code, type);
    }

    public void exitResult(String msg, int code) {
        send("exit", msg, code, null);
    }

    public void payResult(String msg, int code) {
        send("pay", msg, code, null);
    }

    private void send(String func, String msg, int code, Integer type) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // A null type leaves the key out, so only logout results carry it.
            if (type != null) {
                json.put("type", type.intValue());
            }
        } catch (JSONException e) {
            // A failed put is only logged; the fields already added are still sent.
            BCoreLog.e("platform result:" + e.getMessage());
        }
        // For example, loginResult("ok", 1) sends ("platform", "login", {"code":1,"msg":"ok"}).
        MelleRel.onResult("platform", func, json.toString());
    }
}
