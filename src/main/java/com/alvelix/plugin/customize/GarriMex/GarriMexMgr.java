package com.alvelix.plugin.customize.GarriMex;

import com.alvelix.plugin.system.EventSystem;

import net.garrimex.GarriMexSupport;

import org.json.JSONException;
import org.json.JSONObject;

public class GarriMexMgr {
    private static GarriMexMgr instance;

    public static GarriMexMgr getInstance() {
        if (instance == null) {
            instance = new GarriMexMgr();
        }
        return instance;
    }

    private void send(int id, String text) {
        EventSystem.getInstance().onReceiveEvent(id, text);
    }

    // 9216: opens the customer-service conversation of the process, with its welcome message
    public void ShowRPA(String processId, String welcomeMessage) {
        GarriMexSupport.show(processId, welcomeMessage);
        send(9216, "true");
    }

    // 9217: the user's tags, separated by commas
    public void UpdateTags(String tags) {
        GarriMexSupport.updateUserTags(tags);
        send(9217, "true");
    }

    // 9218: the user's custom data, a JSON object; "false" when it is not one
    public void UpdateCustomData(String data) {
        try {
            GarriMexSupport.updateCustomData(new JSONObject(data));
            send(9218, "true");
        } catch (JSONException e) {
            send(9218, "false");
        }
    }

    // 9219: the language of the customer-service screens
    public void UpdateLanguage(String language) {
        GarriMexSupport.updateSDKLanguage(language);
        send(9219, "true");
    }
}
