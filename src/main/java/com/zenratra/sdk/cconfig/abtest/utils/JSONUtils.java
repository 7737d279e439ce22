/*
 * Text helpers for the AB test's log: pretty-printed JSON, and a listing of experiments with one
 * line per entry giving key and path.
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;

import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {
    /** Indented JSON for the log; the text itself when it is not a JSON object. */
    public static String formatJson(String json) {
        try {
            // Indents by two spaces; a JSON array or bad text falls to the catch and comes back
            // unchanged.
            return new JSONObject(json).toString(2);
        } catch (Exception e) {
            return json;
        }
    }

    public static String toLog(Map<String, Experiment> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Experiment> entry : map.entrySet()) {
            sb.append("\n[K] -> ").append(entry.getKey()).append(" [path] -> ").append(entry.getValue().path);
        }
        return sb.toString();
    }
}
