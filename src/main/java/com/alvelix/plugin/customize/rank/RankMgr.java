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

    //排行榜用户id：账号的用户id，没有账号时为设备id
    //Rank user id: the account's user id, else the device id
    public String getUserId() {
        String userId = AccountAgent.getInstance().getUserId();
        return userId.isEmpty() ? EASProMgr.getInstance().Get__did() : userId;
    }

    //排行榜第 start 到 end 名（从0开始，含两端），分数高的在前
    //Entries start..end of a board (from 0, both included), best first
    public void fetchRanking(String ranking_id, int start, int end) {
        if (ranking_id.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(4625, GameServer.EMPTY);
            return;
        }
        GameServer.post("TGRankFetch", GameServer.json("ranking_id", ranking_id, "start", start, "end", end),
                result -> EventSystem.getInstance().onReceiveEvent(4625, result));
    }

    //提交分数（依次比较）和附加信息，替换该用户之前的成绩
    //Commit the scores (compared in order) with extra info, replacing the user's earlier entry
    public void commitRankingScore(String ranking_id, List<Integer> scores, String extends_info) {
        if (ranking_id.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(4626, GameServer.EMPTY);
            return;
        }
        GameServer.post("TGRankCommit", GameServer.json("ranking_id", ranking_id, "userid", getUserId(),
                "scores", new JSONArray(scores), "extends_info", extends_info),
                result -> EventSystem.getInstance().onReceiveEvent(4626, result));
    }
}
