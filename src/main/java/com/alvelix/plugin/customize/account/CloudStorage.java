/*
 * Cloud save for the game. Game values live in their own preferences file and purely local values
 * in another. init names which game keys belong in the cloud copy. Upload and delete use
 * AccountAgent's stored user id and archive. A query caches the returned "data" object when the
 * answer's code is "200", and the getters and chooseStorage read that cache. Every server answer,
 * or GameServer.EMPTY when no user id is stored, is passed on unchanged through EventSystem under
 * a fixed id per operation.
 */
package com.alvelix.plugin.customize.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.server.GameServer;
import com.alvelix.plugin.system.EventSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudStorage {
    private static CloudStorage instance;

    public static CloudStorage getInstance() {
        if (instance == null)
            instance = new CloudStorage();
        return instance;
    }

    //云存档包含的游戏数据key
    private final List<String> cloudKeys = new ArrayList<>();
    /**
     * This is sent with each upload as "status" and keeps its last value until set again.
     */
    private String cloudStatus = "";
    //最近一次查询到的云存档数据
    private volatile JSONObject cloudArchive = null;

    private SharedPreferences gameSP() {
        return DexApplication.instance.getSharedPreferences("CLOUD_GAME_DATA", Context.MODE_PRIVATE);
    }

    private SharedPreferences localSP() {
        return DexApplication.instance.getSharedPreferences("CLOUD_LOCAL_DATA", Context.MODE_PRIVATE);
    }

    //keys：逗号分隔
    public void init(String keys) {
        // The key list is replaced, not merged. Keys are trimmed and blanks are skipped, so "a, ,b
        // " gives [a, b] and "" gives none.
        cloudKeys.clear();
        for (String key : keys.split(",")) {
            if (!key.trim().isEmpty())
                cloudKeys.add(key.trim());
        }
    }

    public void setData(String key, String value) {
        gameSP().edit().putString(key, value).apply();
    }

    public void saveLocal(String key, String value) {
        localSP().edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return gameSP().getString(key, "");
    }

    public String getLocalStorage(String key) {
        return localSP().getString(key, "");
    }

    public String getGameStorage() {
        // All stored game values are dumped as one JSON object, not just the cloud keys.
        return new JSONObject(gameSP().getAll()).toString();
    }

    public String getUserId() {
        return AccountAgent.getInstance().getUserId();
    }

    public void setCloudStatus(String status) {
        cloudStatus = status;
    }

    //上传云存档
    public void upload() {
        String userId = getUserId();
        // Without a stored user id, 9493 gets GameServer.EMPTY and nothing is sent.
        if (userId.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(9493, GameServer.EMPTY);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            for (String key : cloudKeys) {
                // Only cloud keys that are actually stored are sent. With no keys from init, the
                // upload carries an empty data object.
                if (gameSP().contains(key))
                    data.put(key, getData(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameServer.post("TGCloudUpload", GameServer.json("userid", userId, "archiveID", AccountAgent.getInstance().getArchiveID(),
                "status", cloudStatus, "data", data), new GameServer.OnResult() {
            @Override
            public void OnComplete(String result) {
                EventSystem.getInstance().onReceiveEvent(9493, result);
            }
        });
    }

    /**
     * This queries the bound account and reports under 9521; the overload below queries any given
     * user and archive and reports under 9527.
     */
    public void queryCloudStorage() {
        query(9521, getUserId(), AccountAgent.getInstance().getArchiveID());
    }

    public void queryCloudStorage(String userid, int archiveID) {
        query(9527, userid, archiveID);
    }

    private void query(int id, String userid, int archiveID) {
        if (userid.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(id, GameServer.EMPTY);
            return;
        }
        GameServer.post("TGCloudQuery", GameServer.json("userid", userid, "archiveID", archiveID), new GameServer.OnResult() {
            @Override
            public void OnComplete(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // Any other code, or an answer that does not parse, leaves the earlier cached
                    // archive in place. The result is still forwarded either way.
                    if (answer.getString("code").equals("200"))
                        cloudArchive = answer.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventSystem.getInstance().onReceiveEvent(id, result);
            }
        });
    }

    public String getCloudStorage(String key) {
        // The volatile field is read once into a local, so the null check and the use see the same
        // object even if a callback replaces it meanwhile.
        JSONObject archive = cloudArchive;
        return archive == null ? "" : archive.optString(key);
    }

    public String getCloudStorage() {
        JSONObject archive = cloudArchive;
        return archive == null ? "" : archive.toString();
    }

    //true：云存档替换本地数据
    public void chooseStorage(boolean isCloud) {
        JSONObject archive = cloudArchive;
        // This does nothing unless the cloud copy was chosen and a query has cached an archive.
        if (!isCloud || archive == null)
            return;
        SharedPreferences.Editor editor = gameSP().edit();
        // The cloud keys are removed first, so a key missing from the archive does not keep its
        // local value. Then every archive key is written, including keys not in the cloud list.
        for (String key : cloudKeys)
            editor.remove(key);
        for (Iterator<String> it = archive.keys(); it.hasNext(); ) {
            String key = it.next();
            editor.putString(key, archive.optString(key));
        }
        // commit() writes synchronously, so the replaced data is on disk before this returns,
        // unlike the apply() used by setData.
        editor.commit();
    }

    //立即写入游戏数据
    public void saveArchive() {
        gameSP().edit().commit();
    }

    public void delete() {
        String userId = getUserId();
        if (userId.isEmpty()) {
            // Without a stored user id, 9494 gets GameServer.EMPTY and no delete is sent.
            EventSystem.getInstance().onReceiveEvent(9494, GameServer.EMPTY);
            return;
        }
        GameServer.post("TGCloudDelete", GameServer.json("userid", userId, "archiveID", AccountAgent.getInstance().getArchiveID()),
                new GameServer.OnResult() {
                    @Override
                    public void OnComplete(String result) {
                        EventSystem.getInstance().onReceiveEvent(9494, result);
                    }
                });
    }
}
