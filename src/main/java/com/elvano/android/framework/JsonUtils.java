/*
 * Wraps the framework JSONObject constructor so that callers get an unchecked exception instead of
 * the checked JSONException.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONObject;

import org.json.JSONException;

public class JsonUtils {

    /**
     * Parses a JSON object; text that is not one throws IllegalArgumentException.
     */
    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Keeps the JSONException as the cause.
            throw new IllegalArgumentException(e);
        }
    }
}
