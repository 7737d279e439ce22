package com.alvelix.plugin.customize.easPro;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.zenratra.sdk.cconfig.YFRemoteConfig;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.LocalServer;

/** A fresh start of the app (its singletons outlive one test's application) against a local server. */
public class Online {
    static int updateTime = 1000;

    public static LocalServer start() throws Exception {
        LocalServer server = new LocalServer();
        server.pointProperties();
        Object rc = YFRemoteConfig.getInstance();
        for (Object[] f : new Object[][]{{UserData.class, "instance"}, {EventSystem.class, "instance"},
                {rc, "context"}, {rc, "launch"}, {rc, "mActivityLifecycleCallbacksImpl"}}) {
            Field field = (f[0] == rc ? YFRemoteConfig.class : (Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(f[0], f[1].equals("launch") ? false : null);
        }
        DexApplication.instance.onCreate();
        return server;
    }

    /** A fetched config of these key/value pairs. */
    public static void put(String... kv) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < kv.length; i += 2) data.put(new JSONObject().put("k", kv[i]).put("v", kv[i + 1]));
        YFRemoteConfig.getInstance().handlerMessageOne(1,
                new JSONObject().put("version", 1).put("updateTime", ++updateTime).put("data", data).toString());
    }

    /** The i-th event the server got (waits up to 5 s). */
    public static JSONObject event(LocalServer server, int i) throws Exception {
        for (int t = 0; t < 50 && server.easPro.events.size() <= i; t++) Thread.sleep(100);
        return server.easPro.events.get(i).getJSONObject("event");
    }
}
