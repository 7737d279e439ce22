/*
 * A JUnit rule that starts a LocalServer before each test and stops it afterwards; start() can
 * also be called on its own. put feeds key/value pairs to YFRemoteConfig as a fetched config, and
 * event polls what the server received.
 */
package com.alvelix.plugin.customize.easPro;

import com.alvelix.plugin.Game;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.userData.UserData;
import com.zenratra.sdk.cconfig.YFRemoteConfig;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stubserver.LocalServer;

/** A fresh start of the app (its singletons outlive one test's application) against a local server; as a rule, for each test. */
public class Online extends ExternalResource {
    /**
     * Static and incremented on every put, so each config carries a larger updateTime than the one
     * before, across all tests in the process.
     */
    static int updateTime = 1000;
    public LocalServer server;

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static LocalServer start() throws Exception {
        LocalServer server = new LocalServer();
        server.pointProperties();
        // Game.forget drops the UserData and EventSystem singletons before the application's
        // onCreate runs again.
        Game.forget(UserData.class, EventSystem.class);
        Object rc = YFRemoteConfig.getInstance();
        // Resets three private fields of the YFRemoteConfig singleton by reflection, launch to
        // false and the other two to null, before onCreate below.
        for (String name : new String[]{"context", "launch", "mActivityLifecycleCallbacksImpl"}) {
            Field field = YFRemoteConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(rc, name.equals("launch") ? false : null);
        }
        DexApplication.instance.onCreate();
        return server;
    }

    /** A fetched config of these key/value pairs. */
    public static void put(String... kv) throws Exception {
        JSONArray data = new JSONArray();
        // Reads the pairs two at a time, so an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) data.put(new JSONObject().put("k", kv[i]).put("v", kv[i + 1]));
        YFRemoteConfig.getInstance().handlerMessageOne(1,
                new JSONObject().put("version", 1).put("updateTime", ++updateTime).put("data", data).toString());
    }

    /** The i-th event the server got (waits up to 5 s). */
    public static JSONObject event(LocalServer server, int i) throws Exception {
        // Waits up to 50 × 100 ms for index i to exist, then returns its nested event object; if
        // it never arrives, get fails.
        for (int t = 0; t < 50 && server.easPro.events.size() <= i; t++) Thread.sleep(100);
        return server.easPro.events.get(i).getJSONObject("event");
    }
}
