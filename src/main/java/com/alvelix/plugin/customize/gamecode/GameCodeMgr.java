package com.alvelix.plugin.customize.gamecode;

import android.app.Activity;

import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.GameServer;
import com.alvelix.plugin.system.EventSystem;

//礼包码：兑换（每个用户一次）与查询
//Gift codes: redeem (once per user) and query
public class GameCodeMgr {
    private static GameCodeMgr instance;

    public static GameCodeMgr getInstance() {
        if (instance == null)
            instance = new GameCodeMgr();
        return instance;
    }

    private Activity activity;

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void activate(String code) {
        if (code.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(8961, GameServer.EMPTY);
            return;
        }
        String userId = AccountAgent.getInstance().getUserId();
        if (userId.isEmpty())
            userId = EASProMgr.getInstance().Get__did();
        GameServer.post("TGGameCodeActivate", GameServer.json("code", code, "userid", userId),
                result -> EventSystem.getInstance().onReceiveEvent(8961, result));
    }

    public void query(String code) {
        if (code.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(8960, GameServer.EMPTY);
            return;
        }
        GameServer.post("TGGameCodeQuery", GameServer.json("code", code),
                result -> EventSystem.getInstance().onReceiveEvent(8960, result));
    }
}
