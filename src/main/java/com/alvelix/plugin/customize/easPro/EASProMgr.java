/*
 * Ties together the device id, event posting and remote configuration. init switches the
 * remote-config SDK to apply fetched values immediately with A/B tests on. The config and A/B
 * getters turn a missing value into "", which ABTest and AILVMgr treat as unset. Events are
 * wrapped with the device id, region, package and local timestamp and sent asynchronously over
 * OkHttp. The device id is created once and then read from preferences.
 */
package com.alvelix.plugin.customize.easPro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.zenratra.sdk.cconfig.RemoteConfigSettings;
import com.zenratra.sdk.cconfig.YFRemoteConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// EASPro: the device id, events to the EASPro event server, and the online parameters and AB tests
// of the remote-config SDK
public class EASProMgr {
    private static EASProMgr instance;

    public static EASProMgr getInstance() {
        if (instance == null)
            instance = new EASProMgr();
        return instance;
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client is used for every event, so all posts reuse the same connection pool and
     * dispatcher.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    //配置拉取后立即生效，开启AB测试；第一个Activity启动时拉取
    public void init(Application application) {
        YFRemoteConfig remoteConfig = YFRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new RemoteConfigSettings(true));
        remoteConfig.setABTestEnble(true);
        remoteConfig.init(application);
    }

    //设备ID：第一次生成后保存
    public synchronized String Get__did() {
        // The method is synchronized, so two first calls at the same time cannot each generate and
        // save a different id.
        SharedPreferences sp = DexApplication.instance.getSharedPreferences("EASPro", Context.MODE_PRIVATE);
        String did = sp.getString("__did", "");
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
            sp.edit().putString("__did", did).apply();
        }
        return did;
    }

    public String GetRegoin() {
        return Tool.getInstance().getCountryCode();
    }

    public void trackEvents(String name, Map<String, Object> values) {
        try {
            JSONObject event = new JSONObject(values);
            // "event_id" is set after the map is copied, so it overwrites any event_id among the
            // values.
            event.put("event_id", name);
            post(event);
        } catch (JSONException e) {
            LogUtils.getInstance().Log_EASPro(" event not sent: " + name);
        }
    }

    public void postEvent(String json) {
        try {
            post(new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.getInstance().Log_EASPro(" event is not JSON: " + json);
        }
    }

    //带用户数据的事件
    public void postEventByUser(String json) {
        // Unlike postEvent, this does not go through post here but is handed to AnalyticsMgr.
        AnalyticsMgr.getInstance().postEvent(json);
    }

    //在线参数，没有时为""
    public String GetConfigValue(String key) {
        String value = YFRemoteConfig.getInstance().getConfigValue(key);
        // A null from the SDK becomes "", so callers can test isEmpty() without a null check.
        return value == null ? "" : value;
    }

    public String getABTestValue(String key) {
        String value = YFRemoteConfig.getInstance().getABTestValue(key);
        return value == null ? "" : value;
    }

    //上报进入了该参数所在的AB测试
    public void abTesttranEven(String key) {
        String path = YFRemoteConfig.getInstance().getExperimentPath(key);
        // A key not covered by any experiment is only logged and sends no event.
        if (path == null) {
            LogUtils.getInstance().Log_EASPro(" no AB test holds " + key);
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("ab_path", path);
        values.put("ab_key", key);
        values.put("ab_value", getABTestValue(key));
        trackEvents("abTest", values);
    }

    //事件与设备信息一起发送到EASPro
    private void post(JSONObject event) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("did", Get__did());
        body.put("region", GetRegoin());
        body.put("pkg", DexApplication.instance.getPackageName());
        body.put("ts", TimeUtils.getInstance().getLocalTimestamp());
        body.put("event", event);
        // The endpoint can be replaced with the easpro.url system property. "event" is appended
        // directly, so the base must end with a slash.
        String url = System.getProperty("easpro.url", "https://event.easpro.example/v1/") + "event";
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        // enqueue returns at once and the callback runs on OkHttp's threads. A failure is only
        // logged, and the event is not retried.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.getInstance().Log_EASPro(" event failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.getInstance().Log_EASPro(" event sent: " + response.code());
                // The response is closed so its connection goes back to the shared client.
                response.close();
            }
        });
    }
}
