/*
 * A single shared instance holds one parsed JSON document. Until init runs, every key answers its
 * system property or the default. A missing or malformed asset also leaves an empty object, so
 * lookups fall back to their defaults instead of failing.
 */
package com.elvano.bcore.module.config;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK configuration from the asset mellerel_config.json. A system property "mellerel." + key
 * wins over the asset's "config" value, so a run can point server_url at another port.
 */
public class ConfigHandler {
    private static final String CONFIG_FILE = "mellerel_config.json";
    private static final ConfigHandler instance = new ConfigHandler();
    /**
     * Starts empty so that getJson and getConfigInfo work before init.
     */
    private JSONObject json = new JSONObject();

    public static ConfigHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        String text = AppUtils.readFileToString(context, CONFIG_FILE);
        try {
            json = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            BCoreLog.e("config error:" + e.getMessage());
            json = new JSONObject();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getConfigInfo(String key, String def) {
        String value = System.getProperty("mellerel." + key);
        if (value != null) {
            return value;
        }
        JSONObject config = json.optJSONObject("config");
        // Reads only the nested config object, so a key at the asset's top level is not seen.
        // optString turns a non-string value, such as a number, into its text.
        return config == null ? def : config.optString(key, def);
    }
}
