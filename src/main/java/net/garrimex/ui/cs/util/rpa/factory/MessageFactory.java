package net.garrimex.ui.cs.util.rpa.factory;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Reads a message's content. A message is either plain text or the JSON
 * {"content":{"text":"...","attachments":[{"url":"...","filename":"...","size":0}]}}.
 */
public class MessageFactory {
    /** The message's text: "text" of the content object, or the whole string when it is not JSON. */
    public static String getPeeledContent(String content) {
        JSONObject message;
        try {
            message = new JSONObject(content);
        } catch (Exception e) {
            return content;
        }
        return JsonHelper.optString(getContentObject(message), "text");
    }

    /** The object under "content" (an empty one when absent). */
    public static JSONObject getContentObject(JSONObject message) {
        JSONObject content = message.optJSONObject("content");
        return content != null ? content : new JSONObject();
    }
}
