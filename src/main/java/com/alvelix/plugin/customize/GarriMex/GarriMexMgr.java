/*
 * Thin singleton over GarriMexSupport. Each method forwards its arguments to the SDK and then
 * reports through EventSystem, using ids 9216 to 9219 in method order. The result is "true" once
 * the SDK call returns; only UpdateCustomData can report "false".
 */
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

    //打开客服
    public void ShowRPA(String processId, String welcomeMessage) {
        GarriMexSupport.show(processId, welcomeMessage);
        EventSystem.getInstance().onReceiveEvent(9216, "true");
    }

    //更新用户标签
    public void UpdateTags(String tags) {
        GarriMexSupport.updateUserTags(tags);
        EventSystem.getInstance().onReceiveEvent(9217, "true");
    }

    //更新自定义数据
    public void UpdateCustomData(String data) {
        // The data must parse as a JSON object. If it does not, the SDK is not called and 9218
        // receives "false".
        try {
            GarriMexSupport.updateCustomData(new JSONObject(data));
            EventSystem.getInstance().onReceiveEvent(9218, "true");
        } catch (JSONException e) {
            EventSystem.getInstance().onReceiveEvent(9218, "false");
        }
    }

    //更新语言
    public void UpdateLanguage(String language) {
        GarriMexSupport.updateSDKLanguage(language);
        EventSystem.getInstance().onReceiveEvent(9219, "true");
    }
}
