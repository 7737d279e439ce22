/*
 * Drives the remote-config singleton against a local server on a plain Robolectric application.
 * Before each test, reflection resets the singleton's fields and listeners are installed that
 * release semaphores; a test then sets its settings, calls init and starts one activity, which
 * triggers the first fetch. The config tests check storing, automatic or manual activation,
 * skipping a repeated update time, and retry after a request that got nothing. The AB tests turn
 * on the experiment loader and check typed lookups, which experiments are served, merging with the
 * disk cache and the retry timers. All waits use semaphores with timeouts, so a missing callback
 * fails an assertion instead of hanging the run.
 */
package com.zenratra.sdk.cconfig;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.abtest.core.YFABTestCacheManager;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.LocalServer;

// a plain Application: the SDK is tested alone, not as the app's own Application starts it
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YFRemoteConfigTest {
    /**
     * The config key read back in most tests; it appears both in putConfig and inside the JSON
     * given to handlerMessageOne.
     */
    static final String KEY = "__SERVER_CONFIG_LIST";
    LocalServer server;
    Application app;
    String pkg;
    /**
     * getInstance returns the same singleton to every test, so setUp must reset its fields.
     */
    YFRemoteConfig rc = YFRemoteConfig.getInstance();
    /**
     * Each callback releases one permit, so a test can wait with a timeout or count the callbacks
     * with availablePermits.
     */
    final Semaphore fetched = new Semaphore(0), activated = new Semaphore(0), abLoaded = new Semaphore(0);

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // the SDK is a process-wide singleton: start each test from a fresh process's state
        for (String name : new String[]{"context", "launch", "mActivityLifecycleCallbacksImpl"}) {
            // The names must match YFRemoteConfig's declared fields; a rename makes
            // getDeclaredField throw, and every test then fails in setUp.
            Field field = YFRemoteConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(rc, name.equals("launch") ? false : null);
        }
        rc.setOnNewConfigfecthed(new ConfigStatusChangedListener() {
            public void onFetchComplete() { fetched.release(); }
            public void onActiveComplete() { activated.release(); }
        });
        // AB tests stay off unless startABTest turns them on.
        rc.setABTestEnble(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** init with the application; the first activity start fetches. */
    void start(boolean autoUpdate) {
        // The settings go in before init and before the activity starts, so the fetch that the
        // start triggers already uses them.
        rc.setConfigSettings(new RemoteConfigSettings(autoUpdate));
        rc.init(app);
        Robolectric.buildActivity(Activity.class).setup();
    }

    static void await(Semaphore s, int seconds) throws InterruptedException {
        // A permit that does not arrive in time fails the test instead of blocking it.
        assertTrue(s.tryAcquire(seconds, TimeUnit.SECONDS));
    }

    @Test
    public void fetchStoresAndAutoActivates() throws Exception {
        // The 1000 passed here comes back as the stored __ts below.
        server.config.putConfig(pkg, 3, 1000, KEY, "{\"rank\":1}", "ad_gap", "30");
        start(true);
        await(activated, 5);
        assertEquals("{\"rank\":1}", rc.getConfigValue(KEY));
        assertEquals("30", rc.getConfigValue("ad_gap"));
        assertEquals("1000", DBAdapter.getInstance(app).getTableKeyInSqlite().__ts);
        // With auto update, no separate fetch callback has arrived by the time activation is
        // reported.
        assertEquals(0, fetched.availablePermits());
    }

    @Test
    public void withoutAutoUpdateFetchWaitsForActivation() throws Exception {
        server.config.putConfig(pkg, 1, 1000, KEY, "{\"rank\":2}");
        start(false);
        await(fetched, 5);
        // Without auto update the fetched values stay inactive: reading gives null until
        // activeFetchConfig is called.
        assertNull(rc.getConfigValue(KEY));
        rc.activeFetchConfig();
        assertEquals("{\"rank\":2}", rc.getConfigValue(KEY));
        // The test expects the activation callback to have run by the time activeFetchConfig
        // returns, with no wait.
        assertEquals(1, activated.availablePermits());
    }

    @Test
    public void repeatedUpdateTimeChangesNothing() throws Exception {
        server.config.putConfig(pkg, 1, 1000, KEY, "a");
        start(true);
        await(activated, 5);
        // This message has the same update time (1000) as the stored config, although it carries
        // version 2, so it is ignored and no activation is reported; with 1001 the new value is
        // readable right away.
        rc.handlerMessageOne(1, "{\"version\":2,\"updateTime\":1000,\"data\":[{\"k\":\"" + KEY + "\",\"v\":\"b\"}]}");
        assertEquals("a", rc.getConfigValue(KEY));
        assertEquals(0, activated.availablePermits());
        rc.handlerMessageOne(1, "{\"version\":2,\"updateTime\":1001,\"data\":[{\"k\":\"" + KEY + "\",\"v\":\"b\"}]}");
        assertEquals("b", rc.getConfigValue(KEY));
    }

    @Test
    public void failingRequestIsRetried() throws Exception {
        start(true);
        // The server has no config for this package yet, so the first request gets none; poll for
        // up to 5 s until that request arrives.
        for (int i = 0; i < 50 && server.config.configRequests.isEmpty(); i++) Thread.sleep(100);
        assertFalse(activated.tryAcquire(1, TimeUnit.SECONDS));
        server.config.putConfig(pkg, 1, 1000, KEY, "late");
        await(activated, 30);
        assertEquals("late", rc.getConfigValue(KEY));
        // Exactly one retry: the request that got nothing and the one that got late.
        assertEquals(2, server.config.configRequests.size());
    }

    void startABTest(String experiments) throws Exception {
        server.config.putConfig(pkg, 1, 1000, KEY, "a");
        if (experiments != null) server.config.putExperiments(pkg, experiments);
        rc.setConfigSettings(new RemoteConfigSettings(true));
        rc.setABTestEnble(true);
        rc.setABTestOnNewConfigfecthed(new ABTestConfigChangedListener() {
            public void onActiveComplete() { abLoaded.release(); }
        });
        start(true);
    }

    /**
     * Spliced in as the t field of experiments that should still be running; the ones with t:1
     * count as ended in the tests below.
     */
    static final String FUTURE = "t:9999999999";

    @Test
    public void abTestAnswersTypedValuesWithDefaults() throws Exception {
        // Only home/p1 (s:2, future t) is served; home/off has s:1 and home/old has t:1, so their
        // keys give the default.
        startABTest("[{path:'home/p1',s:2,e:1,v:1," + FUTURE + ",p:[{k:'gap',v:'5',t:'INTEGER'},{k:'theme',v:'dark',t:'STRING'}]},"
                + "{path:'home/off',s:1,e:1,v:1," + FUTURE + ",p:[{k:'hidden',v:'x'}]},"
                + "{path:'home/old',s:2,e:1,v:1,t:1,p:[{k:'ended',v:'x'}]}]");
        await(abLoaded, 5);
        // The default's type picks the result's type: 0 gives Integer 5 and 0L gives Long 5; dark
        // cannot become an integer, so 7 comes back.
        assertEquals(Integer.valueOf(5), rc.getABTestValue("gap", 0));
        assertEquals(Long.valueOf(5), rc.getABTestValue("gap", 0L));
        assertEquals("dark", rc.getABTestValue("theme"));
        assertEquals(Integer.valueOf(7), rc.getABTestValue("theme", 7));
        assertEquals("home/p1", rc.getExperimentPath("theme"));
        assertEquals("d", rc.getABTestValue("hidden", "d"));
        assertEquals("d", rc.getABTestValue("ended", "d"));
        assertNull(rc.getExperimentPath("ended"));
        assertEquals("d", rc.getABTestValue("none", "d"));
    }

    @Test
    public void abTestMergesWithCacheAndDropsExpired() throws Exception {
        startABTest("[{path:'p1',s:2,e:1,v:1," + FUTURE + ",p:[{k:'a',v:'1'}]},{path:'p0',s:2,e:1,v:1,t:1,p:[{k:'z',v:'1'}]},"
                + "{path:'p3',s:2,e:1,v:1," + FUTURE + ",p:[]}]");
        await(abLoaded, 5);
        // The second answer raises p1 to v:2 with a new a and an added b, adds p2, and gives p3 a
        // parameter.
        server.config.putExperiments(pkg, "[{path:'p1',s:2,e:1,v:2," + FUTURE + ",p:[{k:'a',v:'2'},{k:'b',v:'3'}]},"
                + "{path:'p2',s:2,e:1,v:1," + FUTURE + ",p:[{k:'c',v:'4'}]},{path:'p3',s:2,e:1,v:1," + FUTURE + ",p:[{k:'d',v:'5'}]}]");
        YFABTest.initABTest(app, abLoaded::release);
        await(abLoaded, 5);
        // For an experiment already in the cache, the cached a=1 is kept over the server's 2,
        // while a key new to it (b) and a new experiment (c) are added.
        assertEquals("1", rc.getABTestValue("a"));
        assertEquals("3", rc.getABTestValue("b"));
        assertEquals("4", rc.getABTestValue("c"));
        assertEquals("5", rc.getABTestValue("d")); // p3 had no parameters in the cache
        String history = YFABTestCacheManager.getInstance().getHistorytestFromDiskCache().toString();
        // p0 had ended; it was sent in the second request's history but is gone from the disk
        // history afterwards.
        assertTrue(history.contains("p2") && !history.contains("p0"));
        assertTrue(server.config.abTestRequests.get(1).getJSONArray("history").toString().contains("p0"));
    }

    @Test
    public void answersWithoutExperimentsKeepOneRetryTimer() throws Exception {
        server.add("/none/", (path, body) -> "{}"); // 2001: ask again later
        System.setProperty("abtest.url", server.url("/none/"));
        // Timer threads left by earlier tests may still run in this JVM, so only threads created
        // after this point are counted; java.util.Timer names its threads Timer-N.
        Set<Thread> before = timerThreads();
        startABTest(null);
        Thread.sleep(2000);
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        assertEquals(2, timers.size()); // the config's and the AB test's
    }

    static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void failingABTestRequestIsRetried() throws Exception {
        startABTest(null);
        // Poll for up to 5 s until the first AB request arrives, which finds no experiments, and
        // only then publish one.
        for (int i = 0; i < 50 && server.config.abTestRequests.isEmpty(); i++) Thread.sleep(100);
        server.config.putExperiments(pkg, "[{path:'p1',s:2,e:1,v:1," + FUTURE + ",p:[{k:'a',v:'1'}]}]");
        boolean loaded = false;
        for (int i = 0; i < 50 && !loaded; i++) { // the retry waits 20 s of the clock
            // Each step moves Robolectric's clock forward and waits 100 ms of real time, at most
            // 50 steps.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            loaded = abLoaded.tryAcquire(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(loaded);
        assertEquals("1", rc.getABTestValue("a"));
        // Two AB requests: the first and one retry.
        assertEquals(2, server.config.abTestRequests.size());
    }
}
