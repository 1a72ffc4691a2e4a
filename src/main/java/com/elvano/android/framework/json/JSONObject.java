/*
 * getIntValue answers 0 for a missing or non-numeric key. getString answers null for a missing key
 * or a JSON null, and returns any other value as text.
 */
package com.elvano.android.framework.json;

import org.json.JSONException;

/**
 * A JSON object whose getters answer a default instead of throwing.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject(String json) throws JSONException {
        super(json);
    }

    public int getIntValue(String key) {
        return optInt(key, 0);
    }

    @Override
    public String getString(String key) {
        return has(key) && !isNull(key) ? optString(key) : null;
    }
}
