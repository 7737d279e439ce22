/*
 * Keeps a process-wide remote key/value configuration and serves it to callers from an in-memory
 * map guarded by a fair read/write lock. On init it loads defaults from an XML resource into a
 * staging map, overlays the entries stored in the SQLite row, and swaps the result into the active
 * map. The first Activity start (direct, or via lifecycle callbacks) triggers one POST to the
 * config host and a repeating timer. Server responses are throttled by a stored update time,
 * written to the database, and either activated at once or reported through the fetch listener.
 * Callers should call setDefaults (and setABTestEnble before setABTestOnNewConfigfecthed) before
 * init.
 */
package com.zenratra.sdk.cconfig;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.db.SharedPreferencesUtils;
import com.zenratra.sdk.cconfig.entry.Entry;
import com.zenratra.sdk.cconfig.entry.SqlitTableKey;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.cconfig.runnable.RunnableActivityData;
import com.zenratra.sdk.cconfig.utils.HttpUtil;
import com.zenratra.sdk.cconfig.utils.ParmUtils;
import com.zenratra.sdk.cconfig.utils.YLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton; all config maps and the context are static, so every caller shares one configuration
 * per process.
 */
public class YFRemoteConfig {
    public static final String TAG = "YFRemoteConfig";

    /**
     * 配置是否可用开关。
     */
    public static boolean isCcable = true;
    /**是否使用国内地址**/
    public static boolean isInland = false;
    /**
     * 拉取配置的间隔
     */
    public static long mLoopTime = 4 * 60 * 60 * 1000;//默认4个小时

    /**
     * 配置key的正则
     * 每个配置的key由字母、数字、_组成，首字符不能是数字，长度为2到256
     */
    public static final Pattern PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{1,255}");

    /**
     * Registered at most once, and only when init receives a non-Activity context.
     */
    private ActivityLifecycleCallbackImpl mActivityLifecycleCallbacksImpl;
    /**
     * Gates every A/B test call; getters return their default or null while it is false.
     */
    private boolean abTestEnble = false;
    /**
     * Counts failed requests for tryagin across the whole process; static and only incremented in
     * the shown code.
     */
    private volatile static AtomicInteger atomicInteger = new AtomicInteger(0);

    /**结构jsonArray.toString
     *{
     *  "k": "string",
     *  "v": "string",
     *  "t": "string",
     *  "e": "string",
     *  "g": "string"
     *}
     */
    private static Map<String, Entry> entyTwoMap = new HashMap<>();
    /**
     * Receives the raw key to value pairs of the XML defaults while the XML is parsed. entyTwoMap
     * above is the active map that getConfigValue reads.
     */
    private static Map<String, String> hashMap = new HashMap<>();
    /**
     * Staging map: filled by initxml, then overlaid by the database entries in initSqlite, copied
     * into entyTwoMap and cleared.
     */
    private static Map<String, Entry> xmlentyMap = new HashMap<>();

    /**
     * Set only by the first init with a non-null context; later contexts are ignored.
     */
    private static Context context;
    private ConfigStatusChangedListener configStatusChangedListener;
    private ABTestConfigChangedListener abTestConfigChangedListener;
    private RemoteConfigSettings remoteConfigSettings;
    /**
     * Ensures the first config request and the A/B test init run only once per process, whether
     * started from init or from onActivityStarted.
     */
    private volatile boolean launch = false;
    /**
     * Fair mode hands the lock out in arrival order. It is reentrant, so activityConfing can hold
     * the write lock while initxml and initSqlite lock it again.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    /**
     * Stays 0 until setDefaults is called; initxml skips any id <= 0.
     */
    private int xmlid;




    private YFRemoteConfig() {
    }

    public static YFRemoteConfig getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // once by the class loader.
        return YFRemoteConfigInstance.yfRemoteConfig;
    }

    public static class YFRemoteConfigInstance {
        private static final YFRemoteConfig yfRemoteConfig = new YFRemoteConfig();
    }

    /**
     * 设置配置管理监听,在线配置刷新与激活监听
     */
    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        // When isCcable is false every setter and getter returns early, so the SDK does nothing.
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        // A null argument is ignored and the earlier settings stay in place.
        if (settings != null) {
            this.remoteConfigSettings = settings;
        }
    }

    /**
     * The listener is kept only if setABTestEnble(true) was called first; otherwise it is dropped
     * and initABTest later gets null.
     */
    public synchronized void setABTestOnNewConfigfecthed(final ABTestConfigChangedListener  listener) {
        if (!abTestEnble) {
            YLog.d("YFRemoteConfigabetst  disable");
            return;
        }

        if (listener != null) {
            this.abTestConfigChangedListener = listener;
        }
    }

    public synchronized void setABTestEnble(boolean able) {
        abTestEnble = able;
    }


    /**
     * 配置刷新完成监听,包括请求成功和激活成功
     */
    public synchronized void setOnNewConfigfecthed(final ConfigStatusChangedListener listener) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        if (listener != null) {
            this.configStatusChangedListener = listener;
        }
    }

    /**
     * 设置XML默认配置
     */
    public synchronized void setDefaults(int xmlid) {
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        YLog.d("YFRemoteConfigxmlid" + xmlid);
        // Only stored here; it is read by init and activityConfing, so it must be set before init
        // for the defaults to load.
        this.xmlid = xmlid;
    }


    /**
     * 初始化，默认读取本地xml配置
     */
    public void init(Context ctx) {

        if(!isCcable){
            return;
        }

        if (ctx == null) {
            return;
        }
        // The first context wins because the field is static and never overwritten.
        if (context == null){
            context = ctx;
        }
        // The app manifest meta-data flag decides which host getRemtoConfing posts to.
        isInland =ParmUtils.getBoobleMetaData(ctx,"APP_INLAND");
        // The XML defaults must be staged before initSqlite, which overlays database entries onto
        // the same staging map and then activates it.
        initxml(context, xmlid);

        SqlitTableKey entyOne = DBAdapter.getInstance(context).getTableKeyInSqlite();
        YLog.d("YFRemoteConfig--cconfig version:" + getVersion()+" isInland是否使用国内地址:"+isInland);
        YLog.d("YFRemoteConfigentyOne __a：" + entyOne.__a + " __c" + entyOne.__c + " __ts" + entyOne.__ts);
        // Loads the stored row, merging it with the XML defaults, so values are readable before
        // any network request finishes.
        initSqlite(entyOne);

        // An Activity context starts fetching at once; any other context waits for the first
        // Activity start through lifecycle callbacks.
        if (ctx instanceof Activity) {
            YLog.d("YFRemoteConfigcontext instanceof Activity");

            // Checked and set without a lock, so the once-only rule rests on callers using a
            // single thread.
            if (launch != true) {
                launch = true;
                YLog.d("YFRemoteConfigActivity init 开始请求配置");



                // A/B test setup failures are caught so they never stop the config request below.
                try {
                    if(abTestEnble){
                        YFABTest.initABTest(ctx,abTestConfigChangedListener);
                    }else {
                        YLog.d("YFRemoteConfig 当前abTest未打开");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ABLog.e("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
                }
                getConfig();
            }
        } else {
            YLog.d("YFRemoteConfigcontext instanceof not Activity");

            //判断当前版本大于等于14
            if (mActivityLifecycleCallbacksImpl == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Registered on the application context, so callbacks arrive for every Activity in
                // the app; the null check keeps it to one registration.
                mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbackImpl();
                ((Application) ctx.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);
            }
        }
    }

    /**
     * Sends one request immediately, then starts the repeating timer only when a request body
     * could be built.
     */
    private void getConfig() {
        try {
            JSONObject jsonObject = ParmUtils.getCofigField(context);
            // Not a timer request, so the four-hour throttle in isRequest applies.
            getRemtoConfing(jsonObject,"",false);
            if(jsonObject != null){
                // Both calls share the same JSONObject, so each timer run rewrites its version
                // fields before sending.
                getgetRemtoConfingAgin(jsonObject,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按间隔时间定时再次获取在线配置
     */
    private void getgetRemtoConfingAgin(final JSONObject jsonObject, final String appid) {
        YLog.d("TEST--再次获取在线配置的间隔时间" + mLoopTime);
        // A new Timer thread per call; getConfig runs once per process because of the launch flag.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 每次需要执行的代码放到这里面。
                YLog.d("TEST--重新请求在线参数=======================");
                getRemtoConfing(jsonObject, appid,true);
            }
        };

        // First run after mLoopTime, then every mLoopTime; with the default 4 * 60 * 60 * 1000
        // that is every 14,400,000 ms, four hours.
        timer.schedule(task, mLoopTime, mLoopTime);
    }


    /**
     * Returns true when the request should be blocked, that is, when now is still inside the
     * four-hour window after the stored time.
     */
    private boolean isRequest(long beforerequestime){
        // Stored time and window are in seconds: a stored 1,000 gives requestime 15,400 (1,000 +
        // 14,400).
        long requestime = beforerequestime + 4 * 60 * 60;
        long currentime =System.currentTimeMillis()/1000;
        boolean isrequest = false;
        // With requestime 15,400, a current time of 10,000 blocks the request and 20,000 lets it
        // through. A stored 0 lets any current time through.
        if(currentime < requestime){
            isrequest = true;
        }else{
            isrequest = false;
        }
        YLog.d("YFRemoteConfig[imprint] 下一次在线参数可以请求的时间 requestime: "+requestime+" currentime:"+currentime +" 当前时间是否小于下次能够请求时间："+isrequest);
        return isrequest;
    }

    /**
     * @param jsonObject 在线参数的配置
     * @param appid      对应的项目id
     */
    private void getRemtoConfing(JSONObject jsonObject, final String appid, boolean isTimerRequest) {

        // With no request body there is nothing to send.
        if (jsonObject == null){
            return;
        }

        // Defaults to false, so if reading the preferences fails the request is still sent.
        boolean isrequest = false;
        try {
            //获取上次请求的时间
            SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);
            long version = sp.getLong("cconfig_sp_last_version", 0);
            // This key holds the server's last accepted updateTime, written by isGetConfig, so the
            // throttle counts from the server's time value.
            long beforeupdatetime = sp.getLong("cconfig_sp_last_request_time", 0);
            isrequest = isRequest(beforeupdatetime);
            // The stored version and last update time go to the server in the body, with the SDK
            // version.
            jsonObject.put("version", version);
            jsonObject.put("before_update_time", beforeupdatetime);
            jsonObject.put("config_version", getVersion());
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[imprint] get version time fail" + e.getMessage());
        }

        try {

            YLog.d("YFRemoteConfig[imprint] send request. appid: " + appid);


            // Replaced in both branches below; the system property cconfig.host overrides either
            // host.
            String CCONFIG_HOST = "https://cfg.sdkvendor.example/param/v1/";
            if(isInland){
                CCONFIG_HOST = System.getProperty("cconfig.host", "https://cfg-cn.sdkvendor.example/param/v1/");
            }else {
                CCONFIG_HOST = System.getProperty("cconfig.host", "https://cfg.sdkvendor.example/param/v1/");
            }

            YLog.d("YFRemoteConfig[imprint] request url:" + CCONFIG_HOST + " reqData:" + jsonObject.toString());

            // Timer runs bypass the throttle, because the timer itself already spaces them
            // mLoopTime apart.
            if(isTimerRequest){
                YLog.d("YFRemoteConfig[imprint] 当前属于倒计时请求，不过滤间隔时间");
                isrequest = false;
            }

            if (isrequest == true) {
                YLog.d("YFRemoteConfig[imprint] 不能请求在线配置，还在间隔时间内 ");

            } else {

                // Sends the whole body as a string; the reply is handled asynchronously in the
                // callback.
                request(CCONFIG_HOST, jsonObject.toString());
            }

        } catch (Exception e) {
            YLog.d("YFRemoteConfig[imprint] fail" + e.getMessage());
        }
    }


    /**
     * 从服务器请求配置
     *
     * @param url  配置的地址
     * @param data 配置需要的参数
     */
    private void request(final String url, final String data) {
        try {
            YLog.d("YFRemoteConfig[imprint] one request" + url);
            // Any non-200 status retries after 20 seconds and a transport error after 60; a 200
            // reply is decoded and handed to remoteConfigSucess.
            HttpUtil.post(url, null, data,false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request config onSuccess code：" + response.responseCode);
                    if (response.responseCode != 200) {
                        tryagin(url, data, 20);
                    } else {
                        // Only the 200 path decodes the body before passing it on.
                        String decodedResponse = HttpUtil.decodeData(response.responseContent);
                        YLog.d("YFRemoteConfig request config onSuccess respse：" + decodedResponse);
                        //发送消息
                        YFRemoteConfig.getInstance().handlerMessageOne(1, decodedResponse);
                    }
                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);
                    tryagin(url, data, 60);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 失败后的重试函数
     * 前三次按指定秒数延迟后重试，之后等待五分钟再请求一次
     */
    private void tryagin(final String url, final String data, int time) {
        // Blocks the callback thread for the whole sleep.
        YLog.d("YFRemoteConfigrequest error " + time);
        try {
            // getAndIncrement returns the old count: counts 0, 1 and 2 sleep time seconds and call
            // request again; from count 3 on, each failure waits five minutes and calls request2.
            if (atomicInteger.getAndIncrement() >= 3) {
                // 5 * 60 * 1000 ms is 300,000 ms, five minutes.
                Thread.sleep(5 * 60 * 1000);
                request2(url, data);
            } else {
                // time is in seconds: 20 gives a 20,000 ms sleep.
                Thread.sleep(time * 1000);
                YLog.d("YFRemoteConfig request agin num:" + atomicInteger.get());
                request(url, data);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 五分钟后再次重试
     */
    private void request2(final String url, final String data) {
        // Last attempt in the retry chain: unlike request it never calls tryagin, so an error here
        // ends the retries.
        try {
            HttpUtil.post(url, null, data,false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    // Decodes and processes the reply for any status code, since onSuccess is not
                    // checked against 200 here.
                    String decodedResponse = HttpUtil.decodeData(response.responseContent);
                    YLog.d("YFRemoteConfigrequest2 code:" + response.responseCode + "\n reponse:" + decodedResponse);
                    YFRemoteConfig.getInstance().handlerMessageOne(1, decodedResponse);

                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] request2 fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Stores newTimeStamp and returns true only when it is non-zero and differs from the stored
     * one; a repeated updateTime returns false and the response is skipped.
     */
    private boolean isGetConfig(long newTimeStamp) {

        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);

        // A response with no updateTime leaves time_stamp at 0, so such a reply is never applied.
        if (newTimeStamp == 0 || sp == null) {
            return false;
        }

        long oldTimeStamp = sp.getLong("cconfig_sp_last_request_time", 0);
        // A stored 0 means no earlier value, so any non-zero timestamp is accepted the first time.
        if (oldTimeStamp != 0) {
            if (newTimeStamp == oldTimeStamp) {
                YLog.d("YFRemoteConfig[imprint] newTimeStamp.equals(oldTimeStamp)");
                return false;
            }
        }
        // Written before the caller checks the data field, so this updateTime counts as seen even
        // if the data then turns out empty.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("cconfig_sp_last_request_time", newTimeStamp);
        editor.commit();

        return true;
    }

    /**
     * Same rule as isGetConfig for the server version: 0 or an unchanged value is not written. The
     * stored value is sent as version in later requests.
     */
    private boolean setVersionToSp(long version) {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);

        if (version == 0 || sp == null) {
            return false;
        }

        long oldversion = sp.getLong("cconfig_sp_last_version", 0);
        if (oldversion != 0) {
            if (version == oldversion) {
                return false;
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        YLog.d("YFRemoteConfig[imprint]--save version :" + version);
        editor.putLong("cconfig_sp_last_version", version);
        editor.commit();
        return true;
    }


    /**
     * 初始化数据库中的数据。
     */
    private void initSqlite(SqlitTableKey entyOne) {
        YLog.d("YFRemoteConfig初始化数据库操作");
        // A null row means nothing is stored, so only the XML defaults become active (else
        // branch).
        if (entyOne != null) {

            // __c holds the JSON array text written by insterConfigtoDb.
            String content = entyOne.__c;

            try {
                // Taken inside the try, so the finally unlock also runs if locking is reached
                // before a failure.
                readWriteLock.writeLock().lock();

                if (!TextUtils.isEmpty(content)) {
                    // If the stored text is not a valid array the outer catch skips the merge, and
                    // entyTwoMap keeps its previous contents.
                    JSONArray jsonArray = new JSONArray(content);

                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        // Each element is read as a string and parsed again as an object; see the
                        // structure comment on entyTwoMap.
                        String item = jsonArray.getString(i);

                        JSONObject jsonObject = new JSONObject(item);

                        // A bad item is skipped on its own; the other items are still merged.
                        try {
                            String key = "";
                            Entry entry = new Entry();
                            if (jsonObject.has("k")) {
                                key = jsonObject.getString("k");
                                entry.key = key;
                            }

                            if (jsonObject.has("v")) {
                                entry.value = jsonObject.getString("v");
                            }

                            if (jsonObject.has("t")) {
                                entry.type = jsonObject.getString("t");
                            }

                            if (jsonObject.has("e")) {
                                entry.entry = jsonObject.getString("e");
                            }

                            if (jsonObject.has("g")) {
                                entry.g_name = jsonObject.getString("g");
                            }

                            // Items without a k field are dropped. A key already present from the
                            // XML is replaced, so the stored value overrides the default.
                            if (!TextUtils.isEmpty(key)) {
                                xmlentyMap.put(jsonObject.getString("k"), entry);
                            }
                        } catch (Exception e) {
                            YLog.d("YFRemoteConfig[active] new __ts active false");
                        }
                    }

                }

                YLog.d("YFRemoteConfigxml默认配置与在线参数合并后的配置:" + toLog(xmlentyMap));

                //合并处理
                entyTwoMap.clear();
                // Replaces the active map with the merged one in a single step under the write
                // lock, so readers never see a half-built map.
                entyTwoMap.putAll(xmlentyMap);

                // Emptied so the next initxml/initSqlite round starts from a blank staging map.
                xmlentyMap.clear();

                YLog.d("YFRemoteConfig[active] new __ts active success i");
            } catch (Exception e) {
                YLog.d("YFRemoteConfig[active] new __ts active false");
            } finally {
                readWriteLock.writeLock().unlock();
            }
        } else {
            try {
                YLog.d("YFRemoteConfig远程数据为空，加载本地xml默认配置");
                // Locked inside the try as in the branch above, so finally always unlocks.
                readWriteLock.writeLock().lock();
                entyTwoMap.clear();
                entyTwoMap.putAll(xmlentyMap);
                xmlentyMap.clear();
                YLog.d("YFRemoteConfig[active] new __ts active success ii");
            } catch (Exception e) {

            } finally {
                readWriteLock.writeLock().unlock();
            }
        }

    }


    /**
     * 对配置信息进行激活
     */
    public void activeFetchConfig() {

        // Activation needs init to have stored a context first.
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return;
        }

        if (context == null) {
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return;
        }

        try {
            // Runs synchronously on the caller's thread, not on a new thread; any exception it
            // throws is swallowed.
            new RunnableActivityData(context).run();
        } catch (Exception e) {

        }
    }


    /**
     * 根据key获取value
     */
    public String getConfigValue(String key) {
        // Returns null when disabled, before init, or when the key is in neither the XML defaults
        // nor the stored config.
        if (!isCcable) {
            YLog.d("YFRemoteConfigremote __ts disable");
            return null;
        }

        if (context == null) {
            YLog.d("YFRemoteConfigUMRemoteConfig did not init");
            return null;
        }

        String result = null;
        try {
            // Many readers can hold this at once, but they wait while initSqlite or
            // remoteConfigSucess holds the write lock.
            readWriteLock.readLock().lock();
            Entry entys = entyTwoMap.get(key);
            if (entys != null) {
                result = entys.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readWriteLock.readLock().unlock();
        }

        return result;
    }


    /**
     * Delegates to the A/B test module only when enabled; otherwise returns the caller's default
     * unchanged.
     */
    public <T> T getABTestValue(String key, T defaultVal){
        if(abTestEnble){
            return YFABTest.shareInstance().getABTestValue(key,defaultVal);
        }
        return defaultVal;
    }

    public String getABTestValue(String key){
        if(abTestEnble){
            return YFABTest.shareInstance().getABTestValue(key);
        }
        return null;
    }

    /**
     * Returns null when A/B testing is disabled.
     */
    public String getExperimentPath(String key){
        if(abTestEnble){
            return YFABTest.shareInstance().getExperimentPath(key);
        }
        return null;
    }

    /**
     * The response body and the original request data both go to abtestSucess through message code
     * 2; on error only a log line is written.
     */
    private void requestAbLog(String url, final String data){
        try {

            //abtest 领取上报
            HttpUtil.post(url, null, data,false, new HttpUtil.CallBack() {
                @Override
                public void onSuccess(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig request abLog onSuccess code：" + response.responseCode);

                    handlerMessageTwo(2,response.responseContent,data);


                }

                @Override
                public void onError(HttpUtil.Response response) {
                    YLog.d("YFRemoteConfig[imprint] fail:" + response.errorMessage + " code:" + response.responseCode + " " + response.responseContent);



                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * SDK version sent as config_version in every request.
     */
    public static String getVersion() {
        return "1.0.7";
    }

    /**
     * Parses <entry> elements holding <key> and <value> child text into xmlentyMap and hashMap
     * under the write lock. A missing id or context leaves both maps untouched.
     */
    private void initxml(Context context, int xmlId) {
        YLog.d("YFRemoteConfig初始化xml操作");
        if (context == null) {
            return;
        }
        if (xmlId <= 0) {
            return;
        }
        XmlResourceParser xml = null;
        try {
            // The lock is taken inside the try; if getXml throws a non-parser exception, finally
            // still unlocks.
            readWriteLock.writeLock().lock();
            // 获取xml资源解析器
            xml = context.getResources().getXml(xmlId);
            // Pull parsing: the loop advances with next() until END_DOCUMENT, reacting to each
            // event type.
            int eventType = xml.getEventType();
            String tagName = null;
            String attrKey = null;
            String attrValue = null;
            //遍历指定的xml文件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        YLog.d("YFRemoteConfigxml解析开始");
                    }
                    break;
                    // Remembers the latest tag name so the following TEXT event knows whether it
                    // is a key or a value.
                    case XmlPullParser.START_TAG: {
                        tagName = xml.getName();
                    }
                    break;
                    case XmlPullParser.TEXT: {
                        // Text under any other tag is ignored.
                        if ("key".equals(tagName)) {
                            attrKey = xml.getText();
                        } else if ("value".equals(tagName)) {
                            attrValue = xml.getText();
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        // A pair is stored only when an entry element closes, after both its key
                        // and value text were seen.
                        if (xml.getName().equals("entry")) {
                            if (attrKey != null && attrValue != null) {
                                // matches() needs the whole trimmed key to fit PATTERN: "a" (too
                                // short) and "1ab" (digit first) are rejected, "_x1" is accepted.
                                // The untrimmed key is what gets stored.
                                if (PATTERN.matcher(attrKey.trim()).matches()) {
                                    hashMap.put(attrKey, attrValue);
                                    Entry entry = new Entry();
                                    entry.key = attrKey;
                                    entry.value = attrValue;
                                    xmlentyMap.put(attrKey, entry);
                                }

                            }
                        }
                    }
                    // The END_TAG case has no break and falls through here, which only breaks.
                    default:
                        break;
                }

                eventType = xml.next();
            }

            YLog.d("YFRemoteConfigxmlentyMap 当前默认配置:" + toLog(xmlentyMap));

        } catch (XmlPullParserException e) {
            e.printStackTrace();

            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } catch (IOException e) {
            e.printStackTrace();
            YLog.d("YFRemoteConfig[xmlLoad] xml load fail");
        } finally {
            // Closing the parser releases the resource; the lock is released after it.
            if (xml != null) {
                xml.close();
            }
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Returns an empty string for a null or empty map; each value is shown by its Entry.toString.
     */
    private String toLog(Map<String, Entry> map) {
        StringBuffer sb = new StringBuffer();
        if (map != null) {
            for (Map.Entry<String, Entry> entry : map.entrySet()) {

                String mapKey = entry.getKey();
                String mapValue = entry.getValue().toString();

                sb.append("\n[K] -> " + mapKey).append(" ");
                sb.append("[V] -> " + mapValue).append("\n");
            }
        }


        return sb.toString();

    }

    /**
     * Counts started minus stopped Activities to tell when the app comes to the foreground, and
     * starts the first fetch on the first Activity start.
     */
    public class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of started, not yet stopped Activities; never allowed below 0.
         */
        private int activitySize = 0;
        private static final int ACTIVITY_TIME_T = 15;
        private long pauseTime = 0;
        /**
         * Time since boot in ms, reset each time the app returns to the foreground.
         */
        private long startTime = SystemClock.elapsedRealtime();

        ActivityLifecycleCallbackImpl() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counted before the launch check, so the first start both fetches and marks the
            // foreground.
            activitySize++;

            // Same once-only start as the Activity branch of init; it uses the static context, not
            // the Activity passed in.
            if (launch != true) {
                launch = true;
                YLog.d("YFRemoteConfigonActivityStarted 开始请求配置");


                try {
                    if(abTestEnble){
                        YFABTest.initABTest(context,abTestConfigChangedListener);
                    }else {
                        YLog.d("YFRemoteConfig 当前abTest未打开");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ABLog.e("YFRemoteConfig YFABTest.initABTest error " + e.getMessage());
                }

                getConfig();
            }
            //当前显示的 Activity 为前台
            if (activitySize == 1) {
                // A count of exactly 1 means the app has just moved from no started Activity to
                // one.
                startTime = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            --activitySize;
            // Clamp keeps the count at 0 if a stop arrives without a matching start.
            if (activitySize < 0) {
                activitySize = 0;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Applies a decoded server reply: saves its version, accepts it only for a new non-zero
     * updateTime, stores data in the database, then activates or notifies according to the
     * settings.
     */
    public void remoteConfigSucess(String remoteConfig) {
        if (TextUtils.isEmpty(remoteConfig)) return;


        try {
            // Held for the whole step, including activeFetchConfig, so getConfigValue readers wait
            // until it finishes.
            readWriteLock.writeLock().lock();

            JSONObject jsonObject = new JSONObject(remoteConfig);

            String respRemoteConfig = "";
            // Written as the __a column, so a new row is stored with the value "0".
            String version = "0";
            long time_stamp = 0;

            if (jsonObject.has("version")) {
                long version_param = jsonObject.getLong("version");
                // The version is saved even when the rest of the reply is rejected below.
                setVersionToSp(version_param);
            }

            if (jsonObject.has("updateTime")) {
                time_stamp = jsonObject.getLong("updateTime");
            }
            // Example: stored 1,700 and reply 1,700 gives false and nothing is stored; reply 1,800
            // is saved and processed.
            boolean isGet = isGetConfig(time_stamp);

            if (isGet == true) {

                if (jsonObject.has("data")) {
                    respRemoteConfig = jsonObject.getString("data");
                }

                String timeStamp = String.valueOf(time_stamp);
                // timeStamp comes from String.valueOf and cannot be empty, so only an empty data
                // field returns here.
                if (TextUtils.isEmpty(respRemoteConfig) || TextUtils.isEmpty(timeStamp)) {
                    return;
                }

                // 入库
                insterConfigtoDb(respRemoteConfig, timeStamp, version);
                // Called right after the insert, within the same write-locked step.
                DBAdapter.getInstance(context).deleteConfig();
                // 更新状态
                if (remoteConfigSettings != null) {
                    YLog.d("YFRemoteConfigget new config success:"+remoteConfigSettings.isAutoUpdateModeEnabled());
                    // Auto-update activates the new row at once; otherwise the caller is told it
                    // was fetched and decides when to activate. With no settings set, neither
                    // happens.
                    if(remoteConfigSettings.isAutoUpdateModeEnabled()){
                        activeFetchConfig();
                    } else {
                        // 配置刷新完成监听,包括请求成功和激活成功
                        if(configStatusChangedListener != null){
                            configStatusChangedListener.onFetchComplete();
                        }
                    }
                }

            }
        } catch (Exception e) {
            YLog.d("YFRemoteConfig[imprint] new config fail" + e.getMessage());
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Inserts one row into __cc with timestamp, content and active flag inside a transaction, then
     * closes the adapter whether or not the insert worked.
     */
    private void insterConfigtoDb(String str, String timeStamp, String active) {
        DBAdapter mDbAdapter = DBAdapter.getInstance(context);
        try {
            // Opens the database before the database field is used below.
            mDbAdapter.getWritableDatabase();
            mDbAdapter.database.beginTransaction();
            ContentValues cfg = new ContentValues();
            cfg.put("__ts", timeStamp);//时间戳
            cfg.put("__c", str);//在线配置内容
            cfg.put("__a", active);//配置是否激活
            YLog.d("YFRemoteConfig[DbManager] insert timeStamp: " + timeStamp + " content: " + str + " active: " + active);
            mDbAdapter.database.insert("__cc", null, cfg);
            // Marked successful only after insert returns; endTransaction in finally commits it
            // then, or rolls back if anything threw first.
            mDbAdapter.database.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            YLog.d("YFRemoteConfig[DbManager] insert failed");
        } catch (Throwable e) {

        } finally {
            // endTransaction errors are ignored so close still runs.
            try {
                if (mDbAdapter.database != null) {
                    mDbAdapter.database.endTransaction();
                }
            } catch (Throwable ignored) {

            }
            mDbAdapter.close();
        }
    }

    /**
     * Saves the request data under abtest_sp_last_request_data only when the response body is
     * empty and the request data is not; any other reply is ignored.
     */
    private void abtestSucess(String object, String timeStamap) {
        YLog.d("YFRemoteConfig messagecode == 2 ");
        try {
            readWriteLock.writeLock().lock();
            if (TextUtils.isEmpty(object) && !TextUtils.isEmpty(timeStamap)) {

                SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);

                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("abtest_sp_last_request_data", timeStamap);
                    editor.commit();
                }
            }
        } catch (Exception e) {

        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Message code 1 carries a decoded config reply; other codes are ignored here.
     */
    public void handlerMessageOne(int messagecode, String object) {
        if (messagecode == 1) {
            remoteConfigSucess(object);
        }
    }

    /**
     * Message code 3 activates (true) or ignores (false) the stored config.
     */
    public void handlerMessageThree(int messagecode, boolean flag) {

        if (messagecode == 3) {
            activityConfing(flag);
        }
    }

    /**
     * Message code 2 carries an A/B test report reply and its request body.
     */
    public void handlerMessageTwo(int messagecode, String object, String requestdata) {
        YLog.d("YFRemoteConfig handlerMessage messagecode: " + messagecode + " object: " + object + " timeStampa: " + requestdata);
        if (messagecode == 2) {
            abtestSucess(object, requestdata);
        }
    }


    /**
     * On true, rebuilds the active map from the XML defaults plus the stored row, in the same
     * order as init, then reports activation.
     */
    private void activityConfing(Boolean isActive) {

        try {
            // Held across initxml and initSqlite, which lock again; reentrancy lets the same
            // thread take it twice.
            readWriteLock.writeLock().lock();
            if (isActive) {
                initxml(context,xmlid);
                // Reads the row saved by insterConfigtoDb, so activation picks up the latest
                // stored reply.
                SqlitTableKey entyOne = DBAdapter.getInstance(context).getTableKeyInSqlite();

                this.initSqlite(entyOne);
                //这里提供外部激活后的监听
                YLog.d("YFRemoteConfigactive new __ts success");


                // The active callback fires only when both settings and a status listener are set.
                if (remoteConfigSettings != null) {

                    if(configStatusChangedListener != null){
                        configStatusChangedListener.onActiveComplete();
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            readWriteLock.writeLock().unlock();
        }
    }
}
