/*
 * Redeems and looks up gift codes on the game server. Each call posts JSON through GameServer, and
 * the server's reply is pushed to the game as an EventSystem event: 8961 for activation, 8960 for
 * queries. An empty code gets GameServer.EMPTY on the same event without any network call. Because
 * the reply comes from an OkHttp callback, listeners are notified on a background thread.
 */
package com.alvelix.plugin.customize.gamecode;

import android.app.Activity;

import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.GameServer;
import com.alvelix.plugin.system.EventSystem;

//礼包码兑换与查询
public class GameCodeMgr {
    private static GameCodeMgr instance;

    public static GameCodeMgr getInstance() {
        if (instance == null)
            instance = new GameCodeMgr();
        return instance;
    }

    public void onCreate(Activity activity) {
    }

    public void activate(String code) {
        // An empty code answers at once with the "000" code, so the game gets its reply on the
        // usual event.
        if (code.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(8961, GameServer.EMPTY);
            return;
        }
        String userId = AccountAgent.getInstance().getUserId();
        // Without an account user id, the device id is used, so codes can still be tied to a
        // device.
        if (userId.isEmpty())
            userId = EASProMgr.getInstance().Get__did();
        // Sends code and userid to TGGameCodeActivate. The result is the server's data object, or
        // FAILED.
        GameServer.post("TGGameCodeActivate", GameServer.json("code", code, "userid", userId),
                new GameServer.OnResult() {
                    @Override
                    public void OnComplete(String result) {
                        EventSystem.getInstance().onReceiveEvent(8961, result);
                    }
                });
    }

    public void query(String code) {
        if (code.isEmpty()) {
            EventSystem.getInstance().onReceiveEvent(8960, GameServer.EMPTY);
            return;
        }
        // Queries need only the code; no user id is sent.
        GameServer.post("TGGameCodeQuery", GameServer.json("code", code),
                new GameServer.OnResult() {
                    @Override
                    public void OnComplete(String result) {
                        EventSystem.getInstance().onReceiveEvent(8960, result);
                    }
                });
    }
}
