/*
 * Runs AppLovin MAX mediation for banner, interstitial, rewarded, app-open and native ads through
 * one lazily created singleton. onCreate sets up and starts the SDK, reads the ad unit ids and
 * builds one ad object per configured format. startLoad fills a queue of format keys, and a
 * one-second Timer then loads them one at a time, so at most one queued format loads per tick. SDK
 * callbacks write load states, retry timestamps and revenue figures into shared fields, which the
 * queue handlers and the public show/has/ecpm methods then read. Each paid impression is forwarded
 * to AdjustMgr, FirebaseMgr and EventSystem.
 */
package com.alvelix.plugin.customize.fineAds;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.match3d.triple.sort.puzzle.R;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a process lifecycle observer in createSplashAd, but its ON_START handler does
 * nothing.
 */
public class MaxMgr implements LifecycleObserver {
    /**
     * Copied from SPUtils in onCreate; while true, isLoadAds is false, which gates every format
     * except rewarded video.
     */
    private boolean m_IsRemoveAds = false;
    /**
     * Also copied from SPUtils in onCreate; both this and m_IsRemoveAds must allow loading for
     * banner, interstitial, splash and native to be created or queued.
     */
    private boolean m_IsLoadAds = true;
    /**
     * Becomes true only inside the SDK initialization callback; until then every Timer tick
     * returns without touching the queue.
     */
    private boolean m_IsSdkInit = false;

    /**
     * Per-format load state: unloaded means a load is due, load means one is in flight, and
     * complete or fail is set by the SDK callbacks.
     */
    public enum EnumAdsState{unloaded, load, complete, fail}
    private EnumAdsState m_BannerState = EnumAdsState.unloaded;
    private EnumAdsState m_NgsState = EnumAdsState.unloaded;
    private EnumAdsState m_RewardState = EnumAdsState.unloaded;
    private EnumAdsState m_SplashState = EnumAdsState.unloaded;

    /**
     * Holds the format keys "banner", "ngs", "video" and "splash"; only the head is handled on
     * each tick, and its handler either keeps it, rotates it to the tail or drops it.
     */
    private ArrayDeque<String> m_AdsDeques = new ArrayDeque<String>();
    /**
     * Counts ticks spent on the current head while its format is loading; it is reset whenever a
     * load starts or the head is rotated or removed, so a single counter serves every format.
     */
    private int m_LoadTimeOut = 0;
    /**
     * Also used as a started flag, because loadAllAds returns at once when it is already set.
     */
    private Timer m_Timer = null;

    private MaxAdView m_BannerAdView;
    private String m_BannerID;
    private FineAdsMgr.OnAdListener m_InterstitialAdListener;
    private MaxInterstitialAd m_InterstitialAd;
    private String m_InterstitialID;
    private MaxAppOpenAd appOpenAd;
    private FineAdsMgr.OnAdListener m_SplashAdListener;
    private String m_SplashID;
    private FineAdsMgr.OnAdListener m_NativeAdListener;
    private MaxNativeAdLoader m_NativeAdLoader;
    private MaxAd m_NativeAd;
    private String m_NativeID;
    private ViewGroup m_NativeAdContainerView;
    private FineAdsMgr.OnAdListener m_RewardAdListener;
    private MaxRewardedAd m_RewardedAd;
    private String m_RewardedID;

    /**
     * Revenue of the currently loaded rewarded and interstitial ads, set on load and zeroed on
     * load failure, display, click or hide, so these hold a nonzero value only while a fresh ad
     * waits to be shown.
     */
    private double m_RewardRevenue;
    private double m_InterstitialRevenue;
    /**
     * Set when showVideo sends the call to an interstitial instead; it changes how the
     * interstitial display callback completes the listener, is written into event 280 and is
     * cleared after each revenue report.
     */
    private boolean m_IsPriceParity = false;
    private String m_keywords = "";

    private int m_SplashFailNumber;
    /**
     * Consecutive failure counts that drive exponential retry delays; each is reset to 0 on a
     * successful load of its format.
     */
    private int interstitial_retryAttempt, reward_retryAttempt, native_retryAttempt, splash_retryAttempt;
    /**
     * Earliest local time at which the queue may retry a failed format, set as the current
     * TimeUtils timestamp plus the backoff delay.
     */
    private long m_SplashTimestamp, m_InterstitialTimestamp, m_RewardTimestamp, m_NativeTimestamp;

    private static MaxMgr instance;
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static MaxMgr getInstance() {
        if(instance == null) {
            instance = new MaxMgr();
        }
        return instance;
    }

    /**
     * Must run before startLoad, because the ad objects and ids that the queue handlers need are
     * created here.
     */
    public void onCreate(Context _Context) {
        // A null context falls back to the application instance, and setup stops quietly if that
        // is also null.
        if(_Context == null) {
            _Context = DexApplication.instance;
        }

        if(_Context == null) {
            return;
        }

        // isLoadAdsByDevice always returns true, so this guard and the matching guards in the
        // public methods never stop them.
        if (!isLoadAdsByDevice()) {
            return;
        }

        // The AmazonMgr path is started before MAX so that the banner, interstitial and rewarded
        // loads can later be routed through it when the flag is set.
        if(AmazonMgr.m_IsOpenAmazon) {
            // 初始化Amazon
            AmazonMgr.getInstance().onCreate();

        }

        // MAX ad initialization
        AppLovinSdkSettings settings = getAppLovinSdkSettings(_Context);
        // The settings are built first because the consent flow options are read from them;
        // verbose logging is only turned on in debug builds.
        AppLovinSdk sdk = AppLovinSdk.getInstance(settings, _Context);
        if(Utility.isDebug(_Context)) {
            settings.setVerboseLogging(true);
        }
        settings.setExtraParameter("enable_black_screen_fixes", "true");


        sdk.setMediationProvider("max");

        // The id from EASProMgr becomes the MAX user identifier only when it is non-empty,
        // otherwise the SDK keeps its default.
        String did = EASProMgr.getInstance().Get__did();
        if(!TextUtils.isEmpty(did)) {
            sdk.setUserIdentifier(did);
        }
        // Initialization is asynchronous, and only its callback sets m_IsSdkInit, which is what
        // lets the queue Timer start working.
        AppLovinSdk.initializeSdk(_Context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // With the consent popup enabled, event 288 is sent only after the SDK has
                // finished initializing, since the consent flow runs as part of initialization.
                if(Utility.isShowUMP()) {
                    EventSystem.getInstance().onReceiveEvent(288, "true");
                }
                // AppLovin SDK is initialized, the load queue may now start

                LogUtils.getInstance().Log_Max(" SDK初始化成功 = " + configuration.toString());

                m_IsSdkInit = true;
            }
        });

        // Without the consent popup, event 288 is sent from a one-shot Timer after 1000 ms
        // instead, and the Timer cancels itself after firing.
        if (!Utility.isShowUMP()) {
            // 延迟1秒抛出同意请求
            final Timer consentTimer = new Timer();
            consentTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventSystem.getInstance().onReceiveEvent(288, "true");
                    consentTimer.cancel();
                }
            }, 1000);
        }

        // The remove-ads and load flags are read after initialization has been started but before
        // any ad object is created, so they decide which formats are built below.
        m_IsRemoveAds = SPUtils.getInstance().isRemoveAds();
        m_IsLoadAds = SPUtils.getInstance().isLoadAds();

        // Each id comes from Utility.getInfoString, and a blank id skips that format both here and
        // when the queue is filled.
        m_BannerID = Utility.getInfoString("STRING_MAX_BANNER");
        m_InterstitialID = Utility.getInfoString("STRING_MAX_INTERSTITIAL");
        m_RewardedID = Utility.getInfoString("STRING_MAX_REWARD");
        m_NativeID = Utility.getInfoString("STRING_MAX_NATIVE");
        m_SplashID = Utility.getInfoString("STRING_MAX_SPLASH");

        if(isLoadAds() && !ParseUtils.isBlankString(m_SplashID)) {
            createSplashAd(_Context);
        }

        if(isLoadAds() && !ParseUtils.isBlankString(m_InterstitialID)) {
            createInterstitialAd();
        }

        // The rewarded ad is created whatever isLoadAds returns, so rewarded video stays available
        // after ads are removed; createRewardAd itself skips a blank id.
        createRewardAd();

        if(isLoadAds() && !ParseUtils.isBlankString(m_BannerID)) {
            createBannerAd();
        }

        if(isLoadAds() && !ParseUtils.isBlankString(m_NativeID)) {
            createNativeAd();
        }
    }

    /**
     * Returns plain settings when the consent popup is off; otherwise it turns on the
     * terms-and-privacy flow and sets each URL only when its config value is non-empty.
     */
    private AppLovinSdkSettings getAppLovinSdkSettings(Context context) {
        AppLovinSdkSettings settings = new AppLovinSdkSettings(context);

        // 根据同意弹窗开关决定是否打开类似GDPR的东西
        if(!Utility.isShowUMP())
            return settings;

        // 启用同意弹窗 (隐私政策类似GDPR)
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        // 从配置文件中取出隐私政策url
        String privacyPolicyUrl = Utility.getInfoString("PRIVACY_POLICY_URL");
        // 从配置文件中取出条款url
        String termOfService = Utility.getInfoString("PRODUCT_TERMS");
        // 非空, 设置隐私政策url
        if(!TextUtils.isEmpty(privacyPolicyUrl))
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyPolicyUrl));
        // 非空, 设置条款url
        if(!TextUtils.isEmpty(termOfService))
            settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(termOfService));

        // The same settings object is later passed to AppLovinSdk.getInstance, so any change made
        // here must happen before that call.
        return settings;
    }

    /**
     * Skips banners that were never created or that hideBanner made invisible, and re-lays out a
     * visible banner at the bottom whatever position it had before.
     */
    public void onConfigurationChanged() {
        // 配置改变时, 重新调整可见横幅广告的位置

        if(m_BannerAdView == null || m_BannerAdView.getVisibility()!= View.VISIBLE)
            return;

        showBanner(true);
    }

    /**
     * Public entry that starts the load queue; calls after the first have no effect because
     * loadAllAds checks m_Timer.
     */
    public void startLoad() {
        if (!isLoadAdsByDevice()) {
            return;
        }

        LogUtils.getInstance().Log_ADS(" =============================================> 客户端调用开始加载广告~ ");
        this.loadAllAds();
    }

    /**
     * Combines the stored load flag with the remove-ads flag; rewarded video does not consult it.
     */
    private boolean isLoadAds() {
        return m_IsLoadAds && !m_IsRemoveAds;
    }

    /**
     * Builds the queue in the order banner, ngs, video, splash, then polls its head once per
     * second starting one second from now.
     */
    private void loadAllAds() {
        // Keeps a second call from adding duplicate keys and starting a second Timer.
        if(m_Timer != null) {
            return;
        }

        // Native ads bypass the queue and start loading at once; the load returns without effect
        // if createNativeAd never built a loader.
        if(isLoadAds()) this.nativeAdLoad();

        if(isLoadAds() && !ParseUtils.isBlankString(m_BannerID)) {
            LogUtils.getInstance().Log_ADS(" banner 加入队列 ");
            m_AdsDeques.add("banner");
        }

        if(isLoadAds() && !ParseUtils.isBlankString(m_InterstitialID)) {
            LogUtils.getInstance().Log_ADS(" ngs 加入队列 ");
            m_AdsDeques.add("ngs");
        }

        // Video is queued whenever its id is set, matching createRewardAd, which ignores the
        // remove-ads flag.
        if(!ParseUtils.isBlankString(m_RewardedID)) {
            LogUtils.getInstance().Log_ADS(" video 加入队列 ");
            m_AdsDeques.add("video");
        }

        if(isLoadAds() && !ParseUtils.isBlankString(m_SplashID)) {
            LogUtils.getInstance().Log_ADS(" splash 加入队列 ");
            m_AdsDeques.add("splash");
        }

        m_Timer = new Timer();
        // The TimerTask runs on the Timer's own background thread, so the queue handlers and the
        // load calls they make happen off the UI thread.
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // Ticks that arrive before SDK initialization are skipped without counting
                    // toward any timeout.
                    if(!m_IsSdkInit){
                        return;
                    }

                    // peek leaves the key in place, and only the handler decides whether it stays
                    // at the head, moves to the tail or is removed; an empty queue makes the tick
                    // do nothing.
                    String _Key = m_AdsDeques.peek();
                    if(_Key == null)
                        return;

                    switch (_Key) {
                        case "banner":
                            bannerDeque();
                            break;
                        case "ngs":
                            ngsDeque();
                            break;
                        case "video":
                            rewardDeque();
                            break;
                        case "splash":
                            splashDeque();
                            break;
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling a tick is reported as code 6, and the
                    // Timer keeps running.
                    trackException("code:6,e:" + e);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Moves the head key to the tail and resets the tick counter so the next format gets a full
     * timeout window; for example [ngs, video, splash] becomes [video, splash, ngs].
     */
    private void addDequeTail() {
        m_LoadTimeOut = 0;
        String _Key = m_AdsDeques.poll();
        m_AdsDeques.add(_Key);
    }

    /**
     * Drops the head key for good, which only the banner handler does, so banner is loaded at most
     * once through the queue.
     */
    private void pollDeque() {
        m_LoadTimeOut = 0;
        m_AdsDeques.poll();
    }

    /**
     * Runs once per tick while splash is at the head: it starts a load when unloaded, waits while
     * loading, retries after a failure once the backoff time has passed and otherwise rotates.
     */
    private void splashDeque() {
        if(m_SplashState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" splash执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            this.splashAdLoad();
        } else if(m_SplashState == EnumAdsState.load) {
            // The pre-increment means the key rotates on the 61st tick spent loading, about a
            // minute, and until then every other queued format waits behind it.
            if (++m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" splash正在加载，超时处理，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_SplashState == EnumAdsState.fail) {
            // A failed splash stays at the head and is reloaded on the first tick after
            // m_SplashTimestamp; before that it is rotated so other formats can proceed.
            if(TimeUtils.getInstance().getLocalTimestamp() > m_SplashTimestamp) {
                LogUtils.getInstance().Log_ADS(" splash加载失败，重新加载~ ");
                this.splashAdLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" splash加载失败，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_SplashState == EnumAdsState.complete) {
            LogUtils.getInstance().Log_ADS(" splash已加载成功，加到队尾~ ");
            this.addDequeTail();
        }
    }

    /**
     * Builds the app-open ad and its listeners; the load callbacks drive m_SplashState, which
     * splashDeque reads on each tick.
     */
    private void createSplashAd(final Context context) {
        // 监听应用进程生命周期
        ProcessLifecycleOwner.get().getLifecycle().addObserver( this );

        // Needs m_SplashID to be set already, which onCreate does before calling this.
        appOpenAd = new MaxAppOpenAd(m_SplashID, context);
        // Each revenue listener in this class forwards paid impressions to postEvnetByRevenuePard.
        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                postEvnetByRevenuePard(ad);
            }
        });
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // 广告现在可供显示
                LogUtils.getInstance().Log_SPLASH(" 已准备好 ");
                // A successful load clears the backoff count so the next failure starts again at a
                // 2 second delay.
                splash_retryAttempt = 0;
                m_SplashState = EnumAdsState.complete;
                onAdLoaded_Waterfalll(ad);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // 广告已关闭, 重置状态以便队列加载下一个广告
                LogUtils.getInstance().Log_SPLASH(" 被隐藏，预加载下一个广告 ");
                // Going back to unloaded makes splashDeque start a new load the next time splash
                // reaches the head.
                m_SplashState = EnumAdsState.unloaded;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                // The caller's listener is completed once, on display, and then dropped so later
                // callbacks cannot fire it again.
                if(m_SplashAdListener != null)
                    m_SplashAdListener.OnComplete(true);
                m_SplashAdListener = null;
            }

            @Override
            public void onAdClicked(final MaxAd ad) { }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // AppOpenAd 加载失败
                LogUtils.getInstance().Log_SPLASH(" 加载失败，原因： " + adUnitId + " => " + error);

                splash_retryAttempt++;
                // The delay in seconds is 2 raised to the retry count, capped at 6: attempt 1
                // gives 2 s, attempt 3 gives 8 s and attempt 6 or later gives 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, splash_retryAttempt ) ) );

                m_SplashState = EnumAdsState.fail;
                // splashDeque compares the local timestamp against this value to decide whether to
                // reload or rotate.
                m_SplashTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;

                onAdLoadFailed_Waterfalll(error);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                LogUtils.getInstance().Log_SPLASH(" 未能展示，预加载下一个广告 ");
                if(m_SplashAdListener != null)
                    m_SplashAdListener.OnComplete(false);
                m_SplashAdListener = null;

                // A display failure counts toward the same backoff as a load failure and also puts
                // the state into fail.
                splash_retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, splash_retryAttempt ) ) );

                m_SplashState = EnumAdsState.fail;
                m_SplashTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;
            }
        });
    }

    /**
     * Marks splash as loading and resets the tick counter before calling loadAd, so the queue
     * starts timing this attempt from zero.
     */
    private void splashAdLoad() {
        LogUtils.getInstance().Log_SPLASH(" 加载第一个广告 ");

        // Without an app-open ad object, which happens when the id was blank or loading was
        // disabled in onCreate, the state is left untouched.
        if(appOpenAd == null)
            return;

        m_LoadTimeOut = 0;
        m_SplashState = EnumAdsState.load;
        appOpenAd.loadAd();
    }

    /**
     * Completes the listener with false straight away when the ad object is missing, the SDK is
     * not initialized or no ad is ready; otherwise the app-open callbacks complete it.
     */
    public void showSplashIfReady(FineAdsMgr.OnAdListener Listener) {
        if (!isLoadAdsByDevice()) {
            return;
        }

        // Stored before any check so that onAdDisplayed or onAdDisplayFailed can report back to
        // this caller.
        m_SplashAdListener = Listener;

        // 显示广告
        LogUtils.getInstance().Log_SPLASH(" 调用Splash广告 ");

        if(appOpenAd != null && AppLovinSdk.getInstance( PluginMgr.getInstance() ).isInitialized())
        {
            if ( appOpenAd.isReady() )
            {
                appOpenAd.showAd();
            }
            else
            {
                // The listener is not cleared on this path, and no load is started here; the
                // reload is left to the queue.
                if(m_SplashAdListener != null)
                    m_SplashAdListener.OnComplete(false);
                LogUtils.getInstance().Log_SPLASH(" 没有缓存，重新加载广告 ");
            }
        } else {
            if(m_SplashAdListener != null)
                m_SplashAdListener.OnComplete(false);
        }
    }

    /** 是否有Banner广告 */
    public boolean hasBanner() {
        // True once a banner load has succeeded; it stays true after hideBanner, because hiding
        // does not touch the state.
        return m_BannerState == EnumAdsState.complete;
    }

    /** 获取Banner高度 */
    public int getBannerHeight() {
        // Returns 0 when the plugin activity is unavailable; otherwise it returns the adaptive
        // banner height in dp, without the 130 px cap that showBanner applies.
        if(PluginMgr.getInstance() == null)
            return 0;

        return MaxAdFormat.BANNER.getAdaptiveSize(PluginMgr.getInstance()).getHeight();
    }

    /**
     * The banner is loaded once through the queue: the key is removed after a success, a failure
     * or 15 ticks spent loading.
     */
    private void bannerDeque() {
        if(m_BannerState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" banner执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            this.bannerLoad();
        } else if(m_BannerState == EnumAdsState.load) {
            // Banner gets a shorter limit than the other formats: about 16 seconds before its key
            // is dropped.
            if (++m_LoadTimeOut > 15) {
                LogUtils.getInstance().Log_ADS(" banner正在加载，超时处理，删除该队列~ ");
                this.pollDeque();
            }
        } else if(m_BannerState == EnumAdsState.complete || m_BannerState == EnumAdsState.fail){
            // Unlike the other formats, a failed banner is not retried through the queue, because
            // its key is removed here.
            LogUtils.getInstance().Log_ADS(" banner加载" + (m_BannerState == EnumAdsState.complete ? "成功" : "失败") +  "，删除该队列~ ");
            this.pollDeque();
        }
    }

    /**
     * Creates the banner view bound to the plugin activity and wires its callbacks into
     * m_BannerState.
     */
    private void createBannerAd()
    {
        m_BannerAdView = new MaxAdView( m_BannerID, PluginMgr.getInstance() );
        m_BannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                postEvnetByRevenuePard(ad);
            }
        });
        // Only load success and load failure change m_BannerState; the remaining callbacks only
        // log or do nothing.
        m_BannerAdView.setListener( new MaxAdViewAdListener()
        {
            @Override
            public void onAdExpanded(final MaxAd ad)
            {
                LogUtils.getInstance().Log_Banner(" onAdExpanded ");
            }

            @Override
            public void onAdCollapsed(final MaxAd ad)
            {
                LogUtils.getInstance().Log_Banner(" onAdCollapsed ");
            }

            @Override
            public void onAdLoaded(final MaxAd ad)
            {
                LogUtils.getInstance().Log_Banner(" 广告加载成功！！！！ ");
                m_BannerState = EnumAdsState.complete;
                onAdLoaded_Waterfalll(ad);
            }

            @Override
            public void onAdClicked(final MaxAd ad)
            {
                LogUtils.getInstance().Log_Banner(" 广告被点击 ");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                LogUtils.getInstance().Log_Banner(" 广告加载失败！！！！ +" + adUnitId + "  " + error);

                // There is no backoff timestamp for banner because the queue drops the key after a
                // failure.
                m_BannerState = EnumAdsState.fail;

                onAdLoadFailed_Waterfalll(error);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) { }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
            {
                LogUtils.getInstance().Log_Banner(" 广告无法显示，开始加载下一个广告 " + error);

            }

            @Override
            public void onAdHidden(final MaxAd ad) { }
        } );

    }

    /**
     * Creates the view lazily if onCreate did not, then marks the banner as loading and stops
     * auto-refresh before loading so that no refresh runs alongside this load.
     */
    private void bannerLoad () {

        if(m_BannerAdView == null)  {
            createBannerAd();
        }

        if(m_BannerAdView == null) {
            return;
        }

        // The tick counter is reset so bannerDeque measures its 15-tick limit from this load.
        m_LoadTimeOut = 0;
        m_BannerState = EnumAdsState.load;
        this.bannerStopAutoRefresh();
        // With the AmazonMgr flag set, the banner view is handed to AmazonMgr, which is expected
        // to start the load itself.
        if(AmazonMgr.m_IsOpenAmazon) {
            AmazonMgr.getInstance().loadBannerAd(m_BannerAdView);
        } else {
            m_BannerAdView.loadAd();
        }
    }

    /**
     * Runs its layout work on the UI thread: it places the banner at the top or bottom, turns
     * refresh back on, makes it visible and re-adds it to the Unity player view.
     */
    public void showBanner(final boolean _FlagBottom) {
        if (!isLoadAdsByDevice()) {
            return;
        }

        LogUtils.getInstance().Log_Banner(" 调用banner isBottom = " + _FlagBottom);

        if(m_BannerAdView == null) {
            return;
        }

        // View changes must happen on the UI thread, and this method may be called from other
        // threads.
        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 根据加载的广告, 设置广告的高度
                int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(PluginMgr.getInstance()).getHeight();
                // The adaptive size is given in dp and converted to pixels, then capped at 130 px
                // so the banner does not grow taller than that.
                int heightPs = AppLovinSdkUtils.dpToPx(PluginMgr.getInstance(), heightDp);
                if(heightPs > 130)
                    heightPs = 130;
                // 使用 RelativeLayout 布局参数, 宽度设置为全屏, 高度为广告建议的高度
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPs);

                // 如果顶部显示, 则设置布局到顶部, 否则在底部显示
                if(!_FlagBottom) {
                    layoutParams.topMargin = 0;
                } else {
                    // 获取设备真实尺寸
                    DisplayMetrics display = new DisplayMetrics();
                    PluginMgr.getInstance().getWindowManager().getDefaultDisplay().getRealMetrics(display);
                    // The top margin places the banner right above the navigation bar with a 2 px
                    // gap; for example a 2400 px real height, a 48 px nav bar and a 130 px banner
                    // give 2400 - 48 - 130 - 2 = 2220.
                    layoutParams.topMargin = display.heightPixels - Utility.getNavigationBarRealHeight(PluginMgr.getInstance()) - heightPs - 2;
                }

                // The full-width RelativeLayout params are applied before the view is re-added, so
                // the new position is in place when it appears.
                m_BannerAdView.setLayoutParams( layoutParams );

                // Set background or background color for AdView to make it fully functional
                m_BannerAdView.setExtraParameter("adaptive_banner", "true");
                m_BannerAdView.setBackgroundColor( 0 );


                // Auto-refresh is resumed here because bannerLoad and hideBanner stop it.
                bannerStartAutoRefresh();
                // 调用接口显示广告试图
                m_BannerAdView.setVisibility( View.VISIBLE);


                // 重新添加到顶层
                PluginMgr.getInstance().getUnityPlayer().removeView( m_BannerAdView );
                // Removing and then adding the view puts it at the end of the child list, so it
                // draws above views added since; on the first show there is nothing to remove.
                PluginMgr.getInstance().getUnityPlayer().addView( m_BannerAdView );
            }
        });
    }

    /**
     * Hides the banner on the UI thread and pauses refresh, but leaves its state and its place in
     * the view hierarchy unchanged so showBanner can bring it back.
     */
    public void hideBanner() {
        if (!isLoadAdsByDevice()) {
            return;
        }

        if(m_BannerAdView == null)
            return;

        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refresh is paused while hidden so the hidden view does not keep refreshing.
                bannerStopAutoRefresh();

                if(m_BannerAdView != null) {
                    // 设置不可见
                    m_BannerAdView.setVisibility( View.INVISIBLE );
                }
            }
        });
    }

    /**
     * Does nothing when no banner view exists.
     */
    public void bannerStopAutoRefresh() {
        if(m_BannerAdView == null)
            return;

        // This extra parameter is set before stopAutoRefresh so that the pause takes effect right
        // away.
        m_BannerAdView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );

        m_BannerAdView.stopAutoRefresh();
    }

    /**
     * Called from showBanner after layout, and does nothing when no banner view exists.
     */
    public void bannerStartAutoRefresh() {
        if(m_BannerAdView == null)
            return;

        m_BannerAdView.startAutoRefresh();
    }


    /**
     * Follows the same rules as splashDeque, with a 61-tick loading limit and a retry time taken
     * from m_RewardTimestamp.
     */
    private void rewardDeque() {
        if(m_RewardState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" video执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            this.rewardVideoLoad();
        } else if(m_RewardState == EnumAdsState.load) {
            // While video is loading, every other queued format waits until this limit rotates the
            // key.
            if (++m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" video正在加载，超时处理，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_RewardState == EnumAdsState.fail) {
            // A failed load is retried only after the backoff time; before that the key moves to
            // the tail.
            if(TimeUtils.getInstance().getLocalTimestamp() > m_RewardTimestamp) {
                LogUtils.getInstance().Log_ADS(" video加载失败，重新加载~ ");
                this.rewardVideoLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" video加载失败，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_RewardState == EnumAdsState.complete) {
            LogUtils.getInstance().Log_ADS(" video已加载成功，加到队尾~ ");
            this.addDequeTail();
        }
    }

    /**
     * Builds the rewarded ad and the callbacks that keep m_RewardState, m_RewardRevenue and the
     * caller's listener current.
     */
    private void createRewardAd() {
        if(ParseUtils.isBlankString(m_RewardedID)) {
            // 未配置激励视频广告
            return;
        }
        // MaxRewardedAd.getInstance is keyed by ad unit id and activity, and it is bound to the
        // plugin activity here rather than to the onCreate context.
        m_RewardedAd = MaxRewardedAd.getInstance( m_RewardedID, PluginMgr.getInstance());

        m_RewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                postEvnetByRevenuePard(ad);
            }
        });

        // Display, click, start, completion, reward and hide all zero m_RewardRevenue, so price
        // comparison only uses the revenue of an ad that has not been shown yet.
        m_RewardedAd.setListener( new MaxRewardedAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd ad)
            {
                // Each callback that does more than logging wraps its body and reports exceptions
                // under its own code, here code 2.
                try {
                    // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                    m_RewardRevenue = ad.getRevenue();
                    LogUtils.getInstance().Log_VIDEO(" 广告加载成功！！！！ " + m_RewardRevenue);

                    // Success ends the backoff sequence and lets rewardDeque rotate past video
                    // until the ad is used.
                    reward_retryAttempt = 0;
                    m_RewardState = EnumAdsState.complete;

                    onAdLoaded_Waterfalll(ad);

                } catch (Exception e) {
                    trackException("code:2,e:" + e);
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                try {
                    // Clearing the revenue on failure makes isPriceParity and getVideoEcpm treat
                    // the ad as absent.
                    m_RewardRevenue = 0.0d;
                    // Rewarded ad failed to load, the queue retries after an exponential delay

                    reward_retryAttempt++;
                    // Same formula as splash: 2^min(6, attempts) seconds, so failures in a row
                    // wait 2, 4, 8, 16, 32 and then 64 s at most.
                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min(6, reward_retryAttempt ) ) );

                    LogUtils.getInstance().Log_VIDEO(" 广告加载失败！！！！ 下次重新加载时间 = " + delayMillis);

                    m_RewardState = EnumAdsState.fail;
                    // rewardDeque reloads on the first tick after this time; the delay is added to
                    // the current TimeUtils local timestamp.
                    m_RewardTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;

                    onAdLoadFailed_Waterfalll(error);
                } catch (Exception e) {
                    trackException("code:5,e:" + e);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
            {
                // Rewarded ad failed to display
                LogUtils.getInstance().Log_VIDEO(" 广告无法显示，开始加载下一个广告 ");
                if(m_RewardAdListener != null)
                    m_RewardAdListener.OnComplete(false);

                // The listener is completed with false but not cleared, and m_RewardTimestamp is
                // not changed here.
                m_RewardRevenue = 0.0d;

                // After a display failure the queue treats video as failed and retries it through
                // rewardDeque.
                m_RewardState = EnumAdsState.fail;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad)
            {
                LogUtils.getInstance().Log_VIDEO(" onAdDisplayed ");
                if (ad != null) {

                    EventSystem.getInstance().onReceiveEvent(1313, "ad_show&video&" + ad.getNetworkName());
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad)
            {
                // Clicking zeroes the stored revenue, as displaying does, so the shown ad no
                // longer counts in price comparison.
                m_RewardRevenue = 0.0d;
                LogUtils.getInstance().Log_VIDEO(" 广告被点击 这个需要测试");
            }

            @Override
            public void onAdHidden(final MaxAd ad)
            {
                try {
                    // Hiding the ad resets both the revenue and the state, so the queue loads the
                    // next rewarded ad when video reaches the head.
                    m_RewardRevenue = 0.0d;
                    // rewarded ad is hidden. Pre-load the next ad
                    LogUtils.getInstance().Log_VIDEO(" 广告被隐藏，开始加载下一个广告 ");

                    // unloaded, not complete, is what lets rewardDeque call rewardVideoLoad again.
                    m_RewardState = EnumAdsState.unloaded;

                    if (ad != null) {

                        EventSystem.getInstance().onReceiveEvent(1313, "ad_close&video&" + ad.getNetworkName());
                    }
                } catch (Exception e) {
                    trackException("code:3,e:" + e);
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad)
            {
                // Start and completion only clear the revenue and log; the caller's listener is
                // completed in onUserRewarded.
                m_RewardRevenue = 0.0d;
                LogUtils.getInstance().Log_VIDEO(" 广告展示 ");
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad)
            {
                m_RewardRevenue = 0.0d;
                LogUtils.getInstance().Log_VIDEO(" 广告完成 ");
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward)
            {
                try {
                    // The reward callback is the only path that completes the rewarded listener
                    // with true, followed by event 257.
                    m_RewardRevenue = 0.0d;
                    LogUtils.getInstance().Log_VIDEO(" 奖励广告已显示，用户应收到奖励 ");

                    // The rewarded ad displayed and the user should receive the reward
                    if(m_RewardAdListener != null)
                        m_RewardAdListener.OnComplete(true);

                    EventSystem.getInstance().onReceiveEvent(257, "");

                    if (ad != null) {
                        EventSystem.getInstance().onReceiveEvent(1313, "ad_reward&video&" + ad.getNetworkName());
                    }
                } catch (Exception e) {
                    trackException("code:4,e:" + e);
                }
            }
        } );

    }

    /**
     * Marks video as loading, resets the tick counter and sends the load either through AmazonMgr
     * or straight to MAX, depending on its flag.
     */
    private void rewardVideoLoad() {
        if(m_RewardedAd == null)
            return;

        LogUtils.getInstance().Log_VIDEO(" 首次激励视频加载 ");
        m_LoadTimeOut = 0;
        // The state is set before loadAd so a callback that arrives quickly cannot be overwritten
        // by this method.
        m_RewardState = EnumAdsState.load;

        if(AmazonMgr.m_IsOpenAmazon) {
            AmazonMgr.getInstance().loadRewardedAd(m_RewardedAd);
        } else {
            m_RewardedAd.loadAd();
        }

    }

    /**
     * Asks the SDK whether an ad is ready instead of reading m_RewardState, and returns false when
     * no rewarded ad object was created.
     */
    public boolean hasVideo() {
        if(m_RewardedAd == null)
            return false;

        // Check if ad is ready
        boolean isReady = m_RewardedAd.isReady();
        LogUtils.getInstance().Log_VIDEO(" 判断是否有激励视频 ============= " + isReady);
        return isReady;
    }

    /**
     * Shows either the rewarded ad or, when price parity holds, an interstitial in its place; in
     * every case the caller hears back through the listener.
     */
    public void showVideo(final FineAdsMgr.OnAdListener Listener) {

        if (!isLoadAdsByDevice()) {
            return;
        }

        if(m_RewardedAd == null)
            return;

        LogUtils.getInstance().Log_VIDEO(" 客户端调用播放激励视频 ");

        // Cleared first so a flag left over from an earlier call cannot affect this show.
        m_IsPriceParity = false;
        // When both ads are ready and the interstitial's load revenue is higher, the interstitial
        // is shown instead; for example 0.012 against 0.008 picks the interstitial.
        if(isPriceParity()) {
            // 比价
            m_IsPriceParity = true;
            LogUtils.getInstance().Log_VIDEO(" ============================================= 比价策略启动，插屏价格 = " + m_InterstitialRevenue + " 激励视频价格 = " + m_RewardRevenue);
            // In this branch m_RewardAdListener is not replaced, and the interstitial callbacks
            // complete the listener instead.
            showInterstitial(Listener);
        }

        else {
            this.m_RewardAdListener = Listener;
            if (hasVideo()) {
                try {
                    // A thrown exception is reported as code 1, and event 256 below is still sent.
                    m_RewardedAd.showAd();
                } catch (Exception e) {
                    trackException("code:1,e:" + e);
                }
                EventSystem.getInstance().onReceiveEvent(256, "");
            } else {
                // When nothing is ready the caller is told at once with false, and no load is
                // started here.
                if(m_RewardAdListener != null)
                    m_RewardAdListener.OnComplete(false);
            }
        }
    }

    /**
     * Needs both ads ready and both stored revenues nonzero, so a revenue cleared by a display,
     * click or hide makes this return false.
     */
    public boolean isPriceParity() {
        if(hasVideo() && hasInterstitial()) {
            if(m_RewardRevenue != 0 && m_InterstitialRevenue != 0 && m_InterstitialRevenue > m_RewardRevenue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the revenue reported when the current rewarded ad loaded, or 0 when none is ready.
     */
    public double getVideoEcpm() {
        if(hasVideo()) {
            return m_RewardRevenue;
        } else
            return 0;
    }

    /**
     * Same as getVideoEcpm, but for the interstitial's stored revenue.
     */
    public double getNgsEcpm() {
        if(hasInterstitial()) {
            return m_InterstitialRevenue;
        }
        return 0;
    }

    /**
     * Same rules as rewardDeque for the interstitial: a 61-tick loading limit, retry after
     * m_InterstitialTimestamp and rotation otherwise.
     */
    private void ngsDeque() {
        if(m_NgsState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" ngs执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            this.interstitialAdLoad();
        } else if(m_NgsState == EnumAdsState.load) {
            if (++m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" ngs正在加载，超时处理，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_NgsState == EnumAdsState.fail) {
            if(TimeUtils.getInstance().getLocalTimestamp() > m_InterstitialTimestamp) {
                LogUtils.getInstance().Log_ADS(" ngs加载失败，重新加载~ ");
                this.interstitialAdLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" ngs加载失败，加到队尾~ ");
                this.addDequeTail();
            }
        } else if(m_NgsState == EnumAdsState.complete) {
            LogUtils.getInstance().Log_ADS(" ngs已加载成功，加到队尾~ ");
            this.addDequeTail();
        }
    }

    /**
     * Builds the interstitial and its callbacks; after each display, success or failure, it
     * reloads directly instead of going back through the queue.
     */
    private void createInterstitialAd()
    {
        // Bound to the plugin activity, so PluginMgr must be available when onCreate runs.
        m_InterstitialAd = new MaxInterstitialAd(m_InterstitialID, PluginMgr.getInstance() );

        m_InterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                postEvnetByRevenuePard(ad);
            }
        });

        m_InterstitialAd.setListener( new MaxAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd ad)
            {
                try {
                    // 插屏 ad is ready to be shown. _InterstitialAd.isReady() will now return 'true'
                    m_InterstitialRevenue = ad.getRevenue();
                    // The revenue stored above is what isPriceParity compares against the rewarded
                    // ad's revenue.
                    interstitial_retryAttempt = 0;

                    // complete makes ngsDeque rotate past the interstitial until it is used.
                    m_NgsState = EnumAdsState.complete;
                    LogUtils.getInstance().Log_NGS(" 插屏广告加载成功！！！！ " + m_InterstitialRevenue);
                    onAdLoaded_Waterfalll(ad);
                } catch (Exception e) {
                    trackException("code:7,e:" + e);
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                try {
                    // Wrapped like the rewarded callbacks; errors here are reported as code 8.
                    m_InterstitialRevenue = 0.0d;
                    // 插屏 ad failed to load, the queue retries after an exponential delay
                    interstitial_retryAttempt++;
                    // 2^min(6, attempts) seconds: the second failure in a row waits 4 s and the
                    // sixth or later waits 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, interstitial_retryAttempt ) ) );

                    LogUtils.getInstance().Log_NGS(" 插屏广告加载失败！！！！ " + "s = " + adUnitId + " maxError = " + error.toString() + " 下次重新加载时间 = " + delayMillis);

                    m_NgsState = EnumAdsState.fail;
                    // ngsDeque waits until the local timestamp passes this value before calling
                    // interstitialAdLoad again.
                    m_InterstitialTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;

                    onAdLoadFailed_Waterfalll(error);
                } catch (Exception e) {
                    trackException("code:8,e:" + e);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
            {
                // 插屏 ad failed to display, load the next ad
                m_InterstitialRevenue = 0.0d;
                if(m_InterstitialAdListener != null)
                    m_InterstitialAdListener.OnComplete(false);
                m_InterstitialAdListener = null;
                // Reloads directly without changing m_NgsState, so the queue keeps rotating the
                // interstitial until a load callback sets a new state.
                m_InterstitialAd.loadAd();
                LogUtils.getInstance().Log_NGS(" 插屏广告无法显示，开始加载下一个广告 ");
            }

            @Override
            public void onAdHidden(final MaxAd ad)
            {
                try {
                    // 插屏 ad is hidden. Pre-load the next ad.
                    m_InterstitialRevenue = 0.0d;
                    if(m_InterstitialAdListener != null)
                        m_InterstitialAdListener.OnComplete(true);
                    EventSystem.getInstance().onReceiveEvent(257, "");

                    // Also a direct reload after hiding; the listener is completed with true
                    // first, which in price-parity mode is the only completion it gets.
                    m_InterstitialAd.loadAd();
                    LogUtils.getInstance().Log_NGS(" 插屏广告被隐藏，开始加载下一个广告 ");

                    if (ad != null) {
                        EventSystem.getInstance().onReceiveEvent(1313, "ad_close&ngs&" + ad.getNetworkName());
                    }
                } catch (Exception e) {
                    trackException("code:9,e:" + e);
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                try {
                    // The revenue is zeroed when the ad appears, so isPriceParity returns false
                    // until the next load succeeds.
                    m_InterstitialRevenue = 0.0d;
                    LogUtils.getInstance().Log_NGS(" 插屏广告展示 ");

                    // Normally the caller is completed as soon as the interstitial shows; in
                    // price-parity mode completion waits for onAdHidden, so a rewarded call
                    // returns only after the ad is closed.
                    if (m_InterstitialAdListener != null && !m_IsPriceParity) {
                        m_InterstitialAdListener.OnComplete(true);
                        m_InterstitialAdListener = null;
                    }

                    if (ad != null) {
                        EventSystem.getInstance().onReceiveEvent(1313, "ad_show&ngs&" + ad.getNetworkName());
                    }
                } catch (Exception e) {
                    trackException("code:10,e:" + e);
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                // Clicking also zeroes the stored revenue, which is already 0 after display.
                m_InterstitialRevenue = 0.0d;
                LogUtils.getInstance().Log_NGS(" 插屏广告被点击 ");
            }
        } );
    }

    /**
     * Marks the interstitial as loading, resets the tick counter and loads it either through
     * AmazonMgr or directly, as the video path does.
     */
    private void interstitialAdLoad() {
        LogUtils.getInstance().Log_NGS(" 首次加载插屏广告 m_InterstitialAd = " + m_InterstitialAd);

        if(m_InterstitialAd == null)
            return;

        m_LoadTimeOut = 0;
        m_NgsState = EnumAdsState.load;

        if(AmazonMgr.m_IsOpenAmazon) {
            AmazonMgr.getInstance().loadInterstitialAd(m_InterstitialAd);
        } else {
            m_InterstitialAd.loadAd();
        }

    }

    /**
     * Reads readiness from the SDK, not from m_NgsState, and returns false when no interstitial
     * object exists.
     */
    public boolean hasInterstitial() {
        if(m_InterstitialAd == null)
            return false;

        // Check if ad is ready
        boolean isReady = m_InterstitialAd.isReady();
        LogUtils.getInstance().Log_NGS(" 判断是否有插屏 ============= " + isReady);
        return isReady;
    }

    /**
     * Stores the listener, then shows the ad if ready and sends event 256, or completes the
     * listener with false when nothing is ready.
     */
    public void showInterstitial(final FineAdsMgr.OnAdListener _Listener) {
        if (!isLoadAdsByDevice()) {
            return;
        }

        if(m_InterstitialAd == null)
            return;

        LogUtils.getInstance().Log_NGS(" 客户端调用展示 ");

        // Replacing the listener here means a call still waiting for onAdHidden loses its
        // completion if another show starts.
        m_InterstitialAdListener = _Listener;
        if ( hasInterstitial() )
        {
            // Completion comes later from onAdDisplayed, onAdHidden or onAdDisplayFailed.
            m_InterstitialAd.showAd();
            EventSystem.getInstance().onReceiveEvent(256, "");
        }
        else
        {
            if(m_InterstitialAdListener != null)
                m_InterstitialAdListener.OnComplete(false);
        }
    }

    /**
     * Builds the native loader and its callbacks; loaded ads are cached in one container view that
     * showNative positions and hideNative hides.
     */
    private void createNativeAd() {
        if(ParseUtils.isBlankString(m_NativeID)) {
            //未配置原生广告
            return;
        }
        // Bound to the plugin activity and used both for loading and for destroying earlier ads.
        m_NativeAdLoader = new MaxNativeAdLoader(m_NativeID, PluginMgr.getInstance());

        m_NativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                LogUtils.getInstance().Log_NATIVE(" 原生广告 - 广告收入 ");
                postEvnetByRevenuePard(ad);
            }
        });

        // Native loads never go through the queue: nativeAdLoad starts the first one and a failure
        // schedules its own delayed retry.
        m_NativeAdLoader.setNativeAdListener( new MaxNativeAdListener()
        {

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad)
            {
                // Reset before the UI work so the next failure starts the backoff at 2 s.
                native_retryAttempt = 0;

                // The cached ad and the container are only changed on the UI thread, so hasNative
                // turns true only after this runnable has run.
                PluginMgr.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogUtils.getInstance().Log_NATIVE(" 原生广告 加载成功进行缓存 ");

                        // The previous ad is destroyed before the new one replaces it, so only one
                        // native ad is held at a time.
                        if (m_NativeAd != null) {
                            m_NativeAdLoader.destroy(m_NativeAd);
                        }

                        m_NativeAd = ad;
                        // The container is created on the first successful load and reused
                        // afterwards; showNative treats a null container as nothing loaded.
                        if (m_NativeAdContainerView == null) {
                            m_NativeAdContainerView = new FrameLayout(PluginMgr.getInstance());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            m_NativeAdContainerView.setLayoutParams( layoutParams );
                        }
                        // Clearing the container first keeps only the newest ad view inside it.
                        m_NativeAdContainerView.removeAllViews();
                        m_NativeAdContainerView.addView(nativeAdView);

                    }
                });

            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // Native ad load failed
                native_retryAttempt++;
                // Same 2^min(6, attempts) second backoff as the other formats; for example a third
                // failure in a row waits 8 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, native_retryAttempt ) ) );

                LogUtils.getInstance().Log_NATIVE(" 原生广告 加载失败！！！！ " + "s = " + adUnitId + " maxError = " + error.toString() + " 下次重新加载时间 = " + delayMillis);

                // The Handler is bound to the looper of the thread that delivers this callback.
                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each retry inflates a fresh view, because the earlier one may still sit
                        // in the container.
                        m_NativeAdLoader.loadAd(_createNativeAdView());
                    }
                }, delayMillis );
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad)
            {
                // Optional click handling
                LogUtils.getInstance().Log_NATIVE(" 原生广告 关闭 ");
            }
        } );
    }

    /**
     * Starts the first native load; later loads come only from the failure retry, since nothing
     * here reloads after a success.
     */
    private void nativeAdLoad() {
        LogUtils.getInstance().Log_NATIVE(" 首次加载原生广告 ");
        if(m_NativeAdLoader == null)
            return;

        // Does nothing when createNativeAd was skipped because loading was disabled or the id was
        // blank.
        m_NativeAdLoader.loadAd(this._createNativeAdView());
    }

    /**
     * True once a loaded ad has been cached on the UI thread; showing or hiding does not change
     * it.
     */
    public boolean hasNative() {
        return m_NativeAd != null;
    }

    /**
     * Width, height and position are in the pixel units of the layout params, and the margins are
     * measured from the container's top-left corner.
     */
    public void showNative(final int _Width, final int _Height, final int _X, final int _Y, final FineAdsMgr.OnAdListener _Listener) {
        if (!isLoadAdsByDevice()) {
            return;
        }

        // Fails at once when no native ad has ever loaded, since the container is only created on
        // the first successful load.
        if(m_NativeAdContainerView == null) {
            if(_Listener != null)
                _Listener.OnComplete(false);

            LogUtils.getInstance().Log_NATIVE(" 原生广告 未加载成功，请稍后重试~ ");
            return;
        }

        // The sizing and re-adding happen on the UI thread, and the listener is completed with
        // true afterwards.
        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                m_NativeAdContainerView.setVisibility(View.VISIBLE);
                // The lookup relies on the inflated layout containing a view with id
                // native_constraintLayout whose layout params are MarginLayoutParams.
                ConstraintLayout cl = m_NativeAdContainerView.findViewById(R.id.native_constraintLayout);
                ViewGroup.LayoutParams mLayoutParams = cl.getLayoutParams();
                mLayoutParams.width = _Width;
                mLayoutParams.height = _Height;
                cl.setLayoutParams(mLayoutParams);

                // The same params object is cast and updated again, so size and margins are
                // applied together by the second setLayoutParams.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cl.getLayoutParams();
                marginLayoutParams.leftMargin = _X;
                marginLayoutParams.topMargin = _Y;
                cl.setLayoutParams(marginLayoutParams);

                // 重新添加到顶层
                PluginMgr.getInstance().getUnityPlayer().removeView( m_NativeAdContainerView );
                PluginMgr.getInstance().getUnityPlayer().addView( m_NativeAdContainerView );

                if(_Listener != null)
                    _Listener.OnComplete(true);
            }
        });

    }

    /**
     * Hides the container on the UI thread and keeps the cached ad, so a later showNative can
     * display it again.
     */
    public void hideNative() {

        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The null check runs on the UI thread, where the container is also created.
                if(m_NativeAdContainerView == null) {
                    //未配置原生广告
                    return;
                }

                m_NativeAdContainerView.setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * Inflates native_custom_ad_view and binds its title, body, advertiser, icon, media and
     * call-to-action ids so MAX can fill them.
     */
    private MaxNativeAdView _createNativeAdView()
    {
        // Every id passed to the binder must exist in that layout for the fields to be filled.
        final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( R.layout.native_custom_ad_view )
                .setTitleTextViewId( R.id.title_text_view )
                .setBodyTextViewId( R.id.body_text_view )
                .setAdvertiserTextViewId( R.id.advertiser_textView )
                .setIconImageViewId( R.id.icon_image_view )
                .setMediaContentViewGroupId( R.id.media_view_container )
                .setCallToActionButtonId( R.id.cta_button )
                .build();

        return new MaxNativeAdView( binder, PluginMgr.getInstance() );
    }

    private void setKeywords(Context context) {
        final List<String> keywords = new ArrayList<>();
        // keywords list can include various type of info, for additional details and examples please review official documentation.
        String regoinCode = EASProMgr.getInstance().GetRegoin();
        if(!TextUtils.isEmpty(regoinCode)) {
            keywords.add("country:"+regoinCode);
        } else {
            keywords.add("country:default");
        }

        String deviceName = Build.DEVICE;
        if(!TextUtils.isEmpty(deviceName)) {
            keywords.add("device:"+deviceName);
        }

        LogUtils.getInstance().Log_ADS("keywords = " + keywords);

        m_keywords = regoinCode + "+" + deviceName;
    }

    private void clearAllKeywords(Context context) {
    }

    private void initUMP(){
    }

    public void determineAdvertisingInfo() {
    }

    private void showAppLovinConsentFlow() {
        AppLovinSdk.getInstance(PluginMgr.getInstance()).getCmpService().showCmpForExistingUser(PluginMgr.getInstance(), new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error) {
            }
        });
    }

    /**
     * Always returns true.
     */
    public boolean isLoadAdsByDevice() {
        return true;
    }

    ArrayList<String> deviceList = new ArrayList<>(Arrays.asList("Infinix-X6512", "Infinix-X665", "Infinix-X665B", "Infinix-X657B"));

    @OnLifecycleEvent( Lifecycle.Event.ON_START )
    public void onStart()
    {
    }

    /**
     * Logs the waterfall of a successful load, one entry per mediated network response with its
     * state, latency, credentials and any error.
     */
    private void onAdLoaded_Waterfalll(final MaxAd ad){
        final MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
        // Some loads carry no waterfall info, in which case nothing is logged.
        if (waterfallInfo == null) return;


        LogUtils.getInstance().Log_ADS( "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName() );
        LogUtils.getInstance().Log_ADS( "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds" );

        final List<MaxNetworkResponseInfo> adNetworkInfoList = waterfallInfo.getNetworkResponses();
        // The getNetworkResponses list is expected to be non-null whenever a waterfall is present.
        for ( final MaxNetworkResponseInfo networkResponseInfo : adNetworkInfoList )
        {
            String msg =  "Network -> " + networkResponseInfo.getMediatedNetwork()
                    + "\n...adLoadState: " + networkResponseInfo.getAdLoadState()
                    + "\n...latency: " + networkResponseInfo.getLatencyMillis() + " milliseconds"
                    + "\n...credentials: " + networkResponseInfo.getCredentials();

            final MaxError error = networkResponseInfo.getError();
            if ( error != null )
            {
                msg += "\n...error: " + error;
            }

            LogUtils.getInstance().Log_ADS(msg);
        }
    }

    /**
     * Logs the waterfall attached to a load failure; here the error field is always printed, null
     * or not.
     */
    private void onAdLoadFailed_Waterfalll(final MaxError _MaxError){
        final MaxAdWaterfallInfo waterfallInfo = _MaxError.getWaterfall();
        // Returns when the error carries no waterfall.
        if (waterfallInfo == null) return;


        LogUtils.getInstance().Log_ADS( "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName() );
        LogUtils.getInstance().Log_ADS( "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds" );

        final List<MaxNetworkResponseInfo> adNetworkInfoList = waterfallInfo.getNetworkResponses();
        for ( final MaxNetworkResponseInfo networkResponseInfo : adNetworkInfoList )
        {
            final MaxError error = networkResponseInfo.getError();



            String msg =  "Network -> " + networkResponseInfo.getMediatedNetwork()
                    + "...latency: " + networkResponseInfo.getLatencyMillis()
                    + "...credentials: " + networkResponseInfo.getCredentials() + " milliseconds"
                    + "...error: " + error;

            LogUtils.getInstance().Log_ADS(msg);
        }
    }

    /**
     * Reports one paid impression to AdjustMgr, FirebaseMgr and EventSystem, and then clears
     * m_IsPriceParity so the flag only marks the next revenue report.
     */
    public void postEvnetByRevenuePard(MaxAd _MaxAd){
        if(_MaxAd == null){
            return;
        }

        try{
            // These values come straight from the SDK's MaxAd, and the format's label is used as
            // the placement name for Firebase.
            double revenue = _MaxAd.getRevenue();
            String mediationText = _MaxAd.getNetworkName();
            String adUnitId = _MaxAd.getAdUnitId();
            MaxAdFormat adFormat = _MaxAd.getFormat();
            String Placement = adFormat.getLabel();
            String _EventPlacement = _MaxAd.getPlacement();
            _MaxAd.getRevenuePrecision();

            // Only banner, interstitial and rewarded formats get a type, so an app-open or native
            // impression sends an empty type; for example 0.01 gives "_0.01_false".
            String StatisticEcpmType = "";
            if(adFormat == MaxAdFormat.BANNER){
                StatisticEcpmType = "banner";
            }else if(adFormat == MaxAdFormat.INTERSTITIAL){
                StatisticEcpmType = "ngs";
            } else if(adFormat == MaxAdFormat.REWARDED){
                StatisticEcpmType = "video";
            }

            String _LogContent = " 广告格式 = " + Placement + ", 广告平台 = " + mediationText + ", 价值 = " + revenue + " = " + _EventPlacement;
            LogUtils.getInstance().Log_Strategy("-ADRevenue ", _LogContent);
            // Revenue is sent in USD, as the Firebase call states.
            AdjustMgr.getInstance().postEvnetByRevenuePard_ApplovinMax(revenue, mediationText, adUnitId, _EventPlacement);
            FirebaseMgr.getInstance().postEvnetByRevenuePard("max", mediationText, Placement, adUnitId, revenue, "USD");

            // Event 289 is skipped for zero revenue, but event 280 below is sent either way.
            if(revenue > 0)
                EventSystem.getInstance().onReceiveEvent(289, "AD&"+revenue+"&USD");

            // For example an interstitial shown through price parity with revenue 0.0025 sends
            // "ngs_0.0025_true".
            EventSystem.getInstance().onReceiveEvent(280, StatisticEcpmType+"_" + revenue + "_" + (m_IsPriceParity ? "true" : "false"));
            // 清空
            m_IsPriceParity = false;

        }catch (Exception e){

        }
    }

    private void trackEvents(String _EventsNme, String _AdType, String _AdPlatform) {
        final Map<String, Object> values = new HashMap<>();
        values.put("ad_type", _AdType);
        values.put("ad_platform", _AdPlatform);

        EASProMgr.getInstance().trackEvents(_EventsNme, values);
    }

    private void trackWaterfall(String _EventNode, String _EventValue){
        final Map<String, Object> values = new HashMap<>();
        values.put("event_node", _EventNode);
        values.put("event_value", _EventValue);

        EASProMgr.getInstance().trackEvents("event_on", values);
    }

    /**
     * Wraps the code string in an "event_on" event with node "exception"; it is called from the
     * Timer task and from the ad callbacks.
     */
    private void trackException(String _EventValue){
        final Map<String, Object> values = new HashMap<>();
        values.put("event_node", "exception");
        values.put("event_value", _EventValue);

        EASProMgr.getInstance().trackEvents("event_on", values);
    }
}
