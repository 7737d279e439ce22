package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONObject;

/** org.json reads that never fail: an empty object, array or string stands for what is absent or malformed. */
public class JsonHelper {
    public static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        JSONObject object = array.optJSONObject(index);
        return object != null ? object : new JSONObject();
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    public static String optString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}
