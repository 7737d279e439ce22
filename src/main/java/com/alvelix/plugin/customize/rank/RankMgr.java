/*
 * Fetches and submits leaderboard scores through GameServer. Results come back as EventSystem
 * events: 4625 for fetch and 4626 for commit. An empty ranking id gets GameServer.EMPTY on the
 * same event without a request. The user id is the account id, or the device id when there is no
 * account.
 */
package com.alvelix.plugin.customize.rank;

import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.GameServer;
import com.alvelix.plugin.system.EventSystem;

import java.util.List;

import org.json.JSONArray;

public class RankMgr {
    private static RankMgr instance;

    public static RankMgr getInstance() {
        if (instance == null)
            instance = new RankMgr();
        return instance;
    }

    //排行榜用户id，没有账号时为设备id
    public String getUserId() {
        // For example, an empty account id with device id d1 gives d1.
        String userId = AccountAgent.getInstance().getUserId();
        return userId.isEmpty() ? EASProMgr.getInstance().Get__did() : userId;
    }

    //排行榜第start到end名，从0开始
    public void fetchRanking(String ranking_id, int start, int end) {
        if (ranking_id.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(4625, GameServer.EMPTY);
            return;
        }
        // No user id is sent, so the fetch is the same for every user.
        GameServer.post("TGRankFetch", GameServer.json("ranking_id", ranking_id, "start", start, "end", end),
                new GameServer.OnResult() {
                    @Override
                    public void OnComplete(String result) {
                        EventSystem.getInstance().onReceiveEvent(4625, result);
                    }
                });
    }

    //提交分数和附加信息
    public void commitRankingScore(String ranking_id, List<Integer> scores, String extends_info) {
        if (ranking_id.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(4626, GameServer.EMPTY);
            return;
        }
        // The score list becomes a JSON array, for example [120, 3], next to the user id and the
        // extra info string.
        GameServer.post("TGRankCommit", GameServer.json("ranking_id", ranking_id, "userid", getUserId(),
                "scores", new JSONArray(scores), "extends_info", extends_info),
                new GameServer.OnResult() {
                    @Override
                    public void OnComplete(String result) {
                        EventSystem.getInstance().onReceiveEvent(4626, result);
                    }
                });
    }
}
