/*
 * Reads the platform settings fresh from ConfigHandler's JSON on every call, so nothing is cached
 * here. getMapBySdkType flattens one sdk type's object into a string map, and getData searches all
 * sdk types for a key.
 */
package com.mellerel.bcore.platform.internal;

import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The platform settings: the config asset's "platform_config", one map per sdk type ("0" the
 * framework's, "1" the platform plug-in's).
 */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return instance;
    }

    private JSONObject config() {
        JSONObject config = ConfigHandler.getInstance().getJson().optJSONObject("platform_config");
        // An empty object in place of a missing one lets callers iterate without null checks.
        return config == null ? new JSONObject() : config;
    }

    /**
     * The settings of the sdk type; empty when the asset has none.
     */
    public Map<String, String> getMapBySdkType(String type) {
        return toMap(config(), type);
    }

    /**
     * The key's value from the first sdk type that has it, or def.
     */
    public String getData(String key, String def) {
        // Types are visited in the JSON object's key order, so with {"0":{"k":"a"},"1":{"k":"b"}},
        // getData("k", d) returns "a".
        Iterator<String> types = config().keys();
        while (types.hasNext()) {
            String value = getMapBySdkType(types.next()).get(key);
            if (value != null) {
                return value;
            }
        }
        return def;
    }

    /**
     * The object under name in parent, its values as strings; empty when missing.
     */
    public static Map<String, String> toMap(JSONObject parent, String name) {
        Map<String, String> map = new HashMap<String, String>();
        // A null parent, or a name that is missing or does not hold an object, gives an empty map.
        JSONObject json = parent == null ? null : parent.optJSONObject(name);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives numbers and booleans as text, so 5 becomes "5".
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
