/*
 * Account binding against the game server, plus the locally stored user id and archive number.
 * Query, register and verify each post to GameServer with this device's EASProMgr id and pass the
 * raw result string to the caller's listener. The stored id and archive are what CloudStorage uses
 * for every cloud call.
 */
package com.alvelix.plugin.customize.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.GameServer;

public class AccountAgent {
    private static AccountAgent instance;

    public static AccountAgent getInstance() {
        if (instance == null)
            instance = new AccountAgent();
        return instance;
    }

    public interface OnCompleteListener {
        void OnComplete(String jsonResult);
    }

    /**
     * Kept in its own preferences file, separate from CloudStorage's game and local files.
     */
    private SharedPreferences getSP() {
        return DexApplication.instance.getSharedPreferences("ACCOUNT_AGENT", Context.MODE_PRIVATE);
    }

    //查询本设备绑定的账号
    public void accountQuery(OnCompleteListener listener) {
        GameServer.post("TGAccountQuery", GameServer.json("device_id", EASProMgr.getInstance().Get__did()), new GameServer.OnResult() {
            @Override
            public void OnComplete(String result) {
                listener.OnComplete(result);
            }
        });
    }

    //注册，验证码发给账号
    public void accountRegist(String params, OnCompleteListener listener) {
        // Empty input never reaches the server: the listener gets GameServer.EMPTY at once, on the
        // calling thread.
        if (params.isEmpty()) {
            listener.OnComplete(GameServer.EMPTY);
            return;
        }
        GameServer.post("TGAccountRegist", GameServer.json("device_id", EASProMgr.getInstance().Get__did(), "params", params), new GameServer.OnResult() {
            @Override
            public void OnComplete(String result) {
                listener.OnComplete(result);
            }
        });
    }

    //验证，账号绑定到本设备
    public void accountVerify(String code, String reqId, OnCompleteListener listener) {
        // Both the code and the request id are required; if either is empty, the listener gets
        // GameServer.EMPTY without a request.
        if (code.isEmpty() || reqId.isEmpty()) {
            listener.OnComplete(GameServer.EMPTY);
            return;
        }
        GameServer.post("TGAccountVerify", GameServer.json("device_id", EASProMgr.getInstance().Get__did(),
                "verification_code", code, "reg_req_id", reqId), new GameServer.OnResult() {
            @Override
            public void OnComplete(String result) {
                listener.OnComplete(result);
            }
        });
    }

    /**
     * Both values are written in one edit, so the user id and archive number are always saved
     * together.
     */
    public void setAccountUserId(String userid, int archiveID) {
        getSP().edit().putString("userid", userid).putInt("archiveID", archiveID).apply();
    }

    public String getUserId() {
        return getSP().getString("userid", "");
    }

    /**
     * This is 0 until setAccountUserId has run.
     */
    public int getArchiveID() {
        return getSP().getInt("archiveID", 0);
    }
}
