/*
 * Sends JSON POST requests to the game server with OkHttp and hands each reply to an OnResult
 * callback on OkHttp's background thread. Callers build the body with json and pass an operation
 * name that is appended to the base address. The callback gets only the server's data object when
 * the status is 200, or FAILED on network, status or parse errors. EMPTY lets callers answer
 * invalid input in the same format without a request.
 */
package com.alvelix.plugin.server;

import com.alvelix.plugin.utility.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 游戏服务器：JSON POST 到 基础地址 + "TG<Operation>"，应答 {"data": {"code": ..., ...}}
// code: 200 成功, 000 参数为空, 100 网络失败, 101 未找到, 102 验证码错误或已使用
public class GameServer {
    /**
     * These use the same code format as the server's data object, so listeners can parse every
     * reply the same way.
     */
    public static final String EMPTY = "{\"code\":\"000\"}";
    public static final String FAILED = "{\"code\":\"100\"}";

    public interface OnResult {
        void OnComplete(String result);
    }

    private static OkHttpClient okHttpClient = null;

    /**
     * One shared client reuses connections and threads across all posts. The synchronized keyword
     * stops two threads from each creating a client.
     */
    private static synchronized OkHttpClient GetOkHttpClient() {
        if (okHttpClient == null)
            okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    //请求体：键、值依次排列
    public static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // The arguments alternate key, value. json("a", 1, "b") gives {"a":1}, because the odd
            // trailing key is dropped. Every key must be a String, or the cast throws.
            for (int i = 0; i + 1 < keyValues.length; i += 2)
                json.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //结果为服务器的 data，失败时为 FAILED
    public static void post(String operation, JSONObject json, OnResult listener) {
        // The system property game.server.url can replace the built-in base address. The operation
        // is appended directly, so the base must end in "/".
        String strUrl = System.getProperty("game.server.url", "https://api.gameserver.example/") + operation;
        // The JSON body is sent with a text/plain content type.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), json.toString());
        Request request = new Request.Builder().url(strUrl).post(body).build();
        // enqueue returns at once; the listener is called later on an OkHttp thread, not the
        // caller's thread.
        GetOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.getInstance().Log_GameServer(" 网络请求失败 - url = " + strUrl + " error = " + e.getMessage());
                listener.OnComplete(FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Starts as FAILED, so non-200 statuses, a missing "data" object or malformed JSON
                // all report code "100".
                String result = FAILED;
                try {
                    String text = response.body().string();
                    LogUtils.getInstance().Log_GameServer(" url = " + strUrl + " code = " + response.code() + " body = " + text);
                    if (response.code() == 200)
                        result = new JSONObject(text).getJSONObject("data").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.OnComplete(result);
            }
        });
    }
}
