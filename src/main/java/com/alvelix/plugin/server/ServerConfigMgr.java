/*
 * Reads single entries from the game's server settings, which are stored as one JSON object in an
 * online parameter fetched through EASPro.
 */
package com.alvelix.plugin.server;

import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.userData.UserData;

import org.json.JSONException;
import org.json.JSONObject;

// the game's server settings: the keys of the online JSON __SERVER_CONFIG_LIST
public class ServerConfigMgr {
    private static ServerConfigMgr instance;

    public static ServerConfigMgr getInstance() {
        if (instance == null)
            instance = new ServerConfigMgr();
        return instance;
    }

    //没有该key或配置不是JSON时为""
    public String getData(String key) {
        try {
            // The whole config is parsed again on every call. A missing key gives "".
            return new JSONObject(EASProMgr.getInstance().GetConfigValue(UserData.ONLINE_NAME_OFF_SERVER)).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
