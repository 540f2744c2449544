package com.galtenix.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one key of a JSON object text. A missing key or a text that is no object gives "" (or the
 * default); a nested object or array comes back as its JSON text.
 */
public class JsonUtils {

    private static JSONObject parse(String json) {
        if (Utils.isSpace(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(String json, String key) {
        JSONObject object = parse(json);
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.opt(key).toString();
    }

    public static boolean getBoolean(String json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(String json, String key, boolean defValue) {
        JSONObject object = parse(json);
        if (object == null || object.isNull(key)) {
            return defValue;
        }
        return object.optBoolean(key, defValue);
    }

    public static JSONArray getJSONArray(String json, String key, JSONArray defValue) {
        JSONObject object = parse(json);
        if (object == null) {
            return defValue;
        }
        JSONArray array = object.optJSONArray(key);
        return array == null ? defValue : array;
    }
}
