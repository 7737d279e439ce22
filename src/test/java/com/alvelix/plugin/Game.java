package com.alvelix.plugin;

import android.content.pm.PackageInfo;

import com.alvelix.plugin.customize.easPro.Online;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.fineAds.MaxMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.operation.OPSInfo;
import com.alvelix.plugin.operation.OPStrategyMgr;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/** The game as C# sees it: a fresh start of the app against a local server, PluginMgr, and what reaches C#. */
public class Game {
    public final LocalServer server;
    public final List<String> got = Collections.synchronizedList(new ArrayList<>());
    public ActivityController<PluginMgr> controller;
    public PluginMgr act;

    /** A device with Play services and the Play Store, the app started; PluginMgr is created by create(). */
    public Game() throws Exception {
        install("com.google.android.gms", "com.android.vending");
        forget(MaxMgr.class, FineAdsMgr.class, OPSInfo.class, OPStrategyMgr.class, IAPUtils.class);
        server = Online.start();
        // an empty config and no experiments: a failed fetch would hold the HTTP client's threads in the SDK's retry sleeps
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        server.config.putConfig(pkg, 0, 0);
        server.config.putExperiments(pkg, "[]");
        UnityPlayer.setMessageListener((object, method, msg) -> got.add(msg));
    }

    public PluginMgr create() {
        controller = Robolectric.buildActivity(PluginMgr.class).setup();
        act = controller.get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    public String invoke(int id, String params) {
        String result = act.invoke(id, params);
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** Waits up to 10 s, running the main looper, for a message to C# that starts with prefix. */
    public String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (got) {
                for (String msg : got)
                    if (msg.startsWith(prefix)) return msg;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + got);
    }

    /** Stops the ad load queue and the server, and forgets IAPUtils (with its listeners). */
    public void stop() throws Exception {
        forget(MaxMgr.class, IAPUtils.class);
        server.stop();
    }

    /** Installs these packages on the device. */
    public static void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Forgets singletons that outlive one test's application (and MaxMgr's load timer). */
    public static void forget(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            if (c == MaxMgr.class && instance.get(null) != null) {
                Field timer = c.getDeclaredField("m_Timer");
                timer.setAccessible(true);
                Timer t = (Timer) timer.get(instance.get(null));
                if (t != null) t.cancel();
            }
            instance.set(null, null);
        }
    }
}
