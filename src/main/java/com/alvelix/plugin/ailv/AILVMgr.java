/*
 * Computes a per-level difficulty from one running score held in UserData. The rules come from the
 * online parameter chosen by the init config's "type" (2 picks ONLINE_NAME_AILV_2, anything else
 * ONLINE_NAME_AILV_1). The local config is used when that parameter is empty or not JSON. Each
 * rule set needs a two-element "levels" range, an "actions" map of score changes and a
 * "difficulty" threshold list. Every public method re-reads the config, so online changes apply on
 * the next call.
 */
package com.alvelix.plugin.ailv;

import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Adaptive difficulty: init's or the online __AILV_<type> config; the score is kept in USER_I_AILV_SOCRE
public class AILVMgr {
    private static AILVMgr instance;

    public static AILVMgr getInstance() {
        if (instance == null)
            instance = new AILVMgr();
        return instance;
    }

    /**
     * Until init runs, this empty object means type 1 and no levels, so every level counts as
     * disabled unless the online parameter is set.
     */
    private JSONObject localConfig = new JSONObject();

    public void init(JSONObject config) {
        localConfig = config;
    }

    private JSONObject config() {
        String name = localConfig.optInt("type", 1) == 2 ? UserData.ONLINE_NAME_AILV_2 : UserData.ONLINE_NAME_AILV_1;
        String online = EASProMgr.getInstance().GetConfigValue(name);
        if (!online.isEmpty()) {
            try {
                return new JSONObject(online);
            } catch (JSONException e) {
                LogUtils.getInstance().Log_Strategy("AILV", " online " + name + " is not JSON");
            }
        }
        return localConfig;
    }

    private static boolean isEnable(JSONObject config, int level) {
        JSONArray levels = config.optJSONArray("levels");
        // "levels" must be an array of exactly two bounds, and both bounds are inclusive. For
        // example, [3, 10] enables levels 3 through 10 but not 11.
        return levels != null && levels.length() == 2 && level >= levels.optInt(0) && level <= levels.optInt(1);
    }

    private int getScore() {
        return (int) UserData.getInstance().getUserDataNumber(UserData.USER_I_AILV_SOCRE);
    }

    public boolean getIAILVEnable(int level) {
        return isEnable(config(), level);
    }

    //动作改变分数（仅在开启的关卡），返回当前分数
    public int onActionDone(String action, int level) {
        JSONObject config = config();
        JSONObject actions = config.optJSONObject("actions");
        int score = getScore();
        // The score changes only on an enabled level for an action listed in "actions". For
        // example, score 5 with "fail": -2 stores 3. Otherwise the unchanged score is returned.
        if (isEnable(config, level) && actions != null && actions.has(action)) {
            score += actions.optInt(action);
            UserData.getInstance().updateUserData().putInt(UserData.USER_I_AILV_SOCRE, score).apply();
        }
        return score;
    }

    //未开启时为0，否则为1加上分数已达到的阈值个数
    public int getDifficulty(int level) {
        JSONObject config = config();
        if (!isEnable(config, level))
            return 0;
        JSONArray thresholds = config.optJSONArray("difficulty");
        int score = getScore();
        int difficulty = 1;
        // The thresholds do not have to be sorted; each threshold the score reaches adds one. For
        // example, [10, 20, 30] with score 25 gives 1 + 2 = 3.
        for (int i = 0; thresholds != null && i < thresholds.length(); i++) {
            if (score >= thresholds.optInt(i))
                difficulty++;
        }
        return difficulty;
    }

    //游戏事件附上AILV分数
    public void postEvent(String json) {
        try {
            JSONObject event = new JSONObject(json);
            // The current score is added to the event, and any "ailv_score" the caller already set
            // is overwritten.
            event.put("ailv_score", getScore());
            AnalyticsMgr.getInstance().postEvent(event.toString());
        } catch (JSONException e) {
            LogUtils.getInstance().Log_Strategy("AILV", " event is not JSON: " + json);
        }
    }
}
