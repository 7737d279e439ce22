/*
 * Adds the user's data to the game's analytics events and forwards them to EASPro as JSON text.
 */
package com.alvelix.plugin.server;

import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

// the plug-in's own events: the user's data added, then sent through EASPro
public class AnalyticsMgr {
    private static AnalyticsMgr instance;

    public static AnalyticsMgr getInstance() {
        if (instance == null)
            instance = new AnalyticsMgr();
        return instance;
    }

    public void postEvent(String json) {
        try {
            // The event must be a JSON object string. insertUserData adds the user fields before
            // sending.
            JSONObject event = UserData.getInstance().insertUserData(new JSONObject(json));
            EASProMgr.getInstance().postEvent(event.toString());
        } catch (JSONException e) {
            // An event that is not valid JSON is dropped after it is logged.
            LogUtils.getInstance().Log_EASPro(" event is not JSON: " + json);
        }
    }
}
