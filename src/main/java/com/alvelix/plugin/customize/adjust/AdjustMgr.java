/*
 * Wraps the Adjust SDK in a lazily created singleton that other plugin code uses for attribution,
 * event and ad revenue tracking. MaxCreate must run first: it builds the config, attaches the
 * listeners, starts the SDK, hooks every activity's resume and pause, and tracks a "startGame"
 * event. The attribution listener parses the fb install referrer into four override fields and
 * sets m_IsAttributionChanged. getAttribution reads those fields and a cached copy of the SDK's
 * attribution. The remaining methods forward events, revenue, deep links and the push token
 * straight to the SDK.
 */
package com.alvelix.plugin.customize.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.deepLink.DLGiftMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustMgr {

    private static AdjustMgr instance;
    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static AdjustMgr getInstance() {
        if (instance == null) {
            instance = new AdjustMgr();
        }
        return instance;
    }

    /**
     * Only delegates to MaxCreate, so both entry points run the same initialization.
     */
    public void ApplicationonCreate(Context context){
        MaxCreate(context);
    }

    public void MaxCreate(Context context){
        // The app token and the default tracker come from Utility.getInfoString keys, while the
        // environment is always production.
        String appAdjustToken = Utility.getInfoString("STRING_AJ_ID");
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appAdjustToken, environment);
        config.setLogLevel(LogLevel.VERBOSE); //log print

        config.setDefaultTracker(Utility.getInfoString("STRING_AJ_TRACKER"));

        // Asks the SDK to include cost data in the attribution, which getAttribution returns for
        // the costType, costAmount and costCurrency keys.
        config.needsCost = true;

        //监听归因信息的变化。
        config.setOnAttributionChangedListener(new OnAttributionChangedListener(){
            @Override
            public void onAttributionChanged(AdjustAttribution attribution)
            {

                if(attribution != null) {
                    // The attribution's referrer string is parsed twice: first into an object,
                    // then its nested "fb_install_referrer" string into a second object. A key
                    // missing from the inner object stores "", so getAttribution falls back to the
                    // SDK value. If the outer object lacks that key, the fields keep their earlier
                    // values.
                    JSONObject fb_install_referrer_obj =  extractFBInstallReferrerJSON(attribution);
                    if (fb_install_referrer_obj != null) {
                        try {
                            if (fb_install_referrer_obj.has("fb_install_referrer")) {
                                String fb_install_referrer_str = fb_install_referrer_obj.getString("fb_install_referrer");
                                // adjust fb attibution
                                JSONObject obj = new JSONObject(fb_install_referrer_str);
                                // If a later getString throws, the fields already assigned keep
                                // their new values and the rest keep their old ones.
                                m_fb_user_network = obj.has("publisher_platform") == true ? obj.getString("publisher_platform") : "";
                                m_fb_user_creative = obj.has("ad_objective_name") == true ? obj.getString("ad_objective_name") : "";
                                m_fb_user_campaign = obj.has("campaign_group_name") == true ? obj.getString("campaign_group_name") : "";
                                m_fb_user_adgroup = obj.has("adgroup_name") == true ? obj.getString("adgroup_name") : "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        LogUtils.getInstance().Log_EASPro(" adjust onAttributionChanged  ==== " + attribution.toString());
                    }
                }

                // Dropping the cached attribution makes the next getAttribution call fetch the new
                // one from the SDK. Setting the flag stops getAttribution from answering "" for
                // attribution keys.
                info = null;
                m_IsAttributionChanged = true;
            }
        });


        //监听时间是否得到确认。
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                // This listener and the three like it only log the response, and they skip a null
                // payload.
                if(eventSuccessResponseData != null)
                LogUtils.getInstance().Log_EASPro(" adjust onFinishedEventTrackingSucceeded  ==== " + eventSuccessResponseData.toString());
            }
        });

        //监听时间app无法通知是否得到确认。
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if(eventFailureResponseData != null)
                    LogUtils.getInstance().Log_EASPro(" adjust onFinishedEventTrackingFailed  ==== " + eventFailureResponseData.toString());
            }
        });

        //监听用户什么时候开始会话。
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                if(sessionSuccessResponseData != null)
                    LogUtils.getInstance().Log_EASPro(" adjust onFinishedSessionTrackingSucceeded  ==== " + sessionSuccessResponseData.toString());
            }
        });
        //监听会话跟踪失败。
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                if(sessionFailureResponseData != null)
                    LogUtils.getInstance().Log_EASPro(" adjust onFinishedSessionTrackingFailed  ==== " + sessionFailureResponseData.toString());
            }
        });

        //监听Adjust是否产生了深层链接。
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                // A non-null link goes to DLGiftMgr. Returning true in every case lets the SDK go
                // on and open the link itself.
                if(deeplink != null){
                    LogUtils.getInstance().Log_EASPro(" adjust launchReceivedDeeplink  ==== " + deeplink);

                    DLGiftMgr.getInstance().onDeeplinkResponseListener(deeplink);
                }
                return true;
            }
        });

        config.setSendInBackground(true); //If set to true, the SDK will try to send a session in background as well.

        // All listeners are set on the config before this call, which hands the config to the SDK.
        Adjust.onCreate(config);

        // Uses DexApplication.instance rather than the passed context. Each call to MaxCreate
        // registers another callback object.
        DexApplication.instance.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // Runs on every initialization, so one "startGame" event is sent per MaxCreate call.
        trackEvent("startGame");
    }

    /**
     * Only resume and pause do work, reporting activity foreground changes to the SDK for session
     * tracking. Their exceptions are swallowed so an SDK error cannot break the activity
     * lifecycle.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            try {
                Adjust.onResume();
            }catch (Exception e){

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                Adjust.onPause();
            }catch (Exception e){

            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }


    /**
     * The attribution must be non-null, since it is dereferenced at once. Returns null when the
     * referrer field is absent or is not valid JSON; a parse error is only logged under the tag
     * "example".
     */
    public JSONObject extractFBInstallReferrerJSON(final AdjustAttribution attribution) {
        JSONObject result = null;
        if (attribution.fbInstallReferrer == null) return null;
        try {
            result = new JSONObject(attribution.fbInstallReferrer);
        } catch (JSONException e) {
            Log.d("example", e.getMessage());
        }

        return result;
    }
    /**
     * Unlike the revenue overload, this one does not check the token for being empty.
     */
    public void trackEvent(String token)
    {
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }

    /**
     * A null or empty token returns without tracking anything. Revenue is always recorded in USD.
     */
    public void trackEvent(String token, double revenue)
    {
        if(android.text.TextUtils.isEmpty(token))
            return;

        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(revenue, "USD");
        Adjust.trackEvent(event);
    }

    /**
     * Each key of obj becomes a partner parameter. A JSONException stops the loop, but the event
     * is still sent with the parameters added so far. A null obj throws NullPointerException,
     * which the catch does not handle.
     */
    public void trackEvent(String token , JSONObject obj)
    {
        AdjustEvent event = new AdjustEvent(token);
        try {
            Iterator iter = obj.keys();
            while(iter.hasNext()){
                String key = iter.next().toString();

                String str = obj.getString(key);
                Log.i("_GaAdjsutCustom"," token = " + token + " key = " + key + " val = " + str);
                event.addPartnerParameter(key, str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Adjust.trackEvent(event);
    }

    /**
     * A null key throws. An empty key returns "". "user_country" is answered from FineAdsMgr even
     * before any attribution arrives. Every other key returns "" until the attribution listener
     * has fired and an attribution can be fetched.
     */
    public String getAttribution(String key)
    {
        if(key.isEmpty())
            return  "";

        if(key.equals("user_country")){
            String geo = FineAdsMgr.getInstance().getGeo();
            return  geo != null ?  geo : "";
        }

        if(!m_IsAttributionChanged)
            return  "";
        if(info == null)
        {
            try {
                info = Adjust.getAttribution();
            }catch (Exception e){
                e.printStackTrace();
            }

            if(info == null)
                return  "";
        }


        // Each of the four user_ keys prefers the parsed referrer value and falls back to the SDK
        // field. For example, if m_fb_user_campaign is "spring", "user_campaign" returns "spring";
        // if it is null or "", it returns info.campaign, or "" when that is null.
        switch (key){
            case "user_tracktoken":
                return info.trackerToken != null ? info.trackerToken : "";
            case "user_network":
                return !TextUtils.isEmpty(m_fb_user_network) ? m_fb_user_network : (info.network != null ? info.network : "");

            case "user_campaign":
                return !TextUtils.isEmpty(m_fb_user_campaign) ? m_fb_user_campaign : (info.campaign != null ? info.campaign : "");

            case "user_adgroup":
                return !TextUtils.isEmpty(m_fb_user_adgroup) ? m_fb_user_adgroup : (info.adgroup != null ? info.adgroup : "");
            case "user_creative":
                return !TextUtils.isEmpty(m_fb_user_creative) ? m_fb_user_creative : (info.creative != null ? info.creative : "");

            // The value comes from EASProMgr and does not depend on attribution, yet it is still
            // withheld until the checks above pass.
            case "user_did":
                String user_did = EASProMgr.getInstance().Get__did();
                return user_did != null ? user_did : "";
            case "costType":
                return info.costType != null ? info.costType : "";
            case "costAmount":
                // Returns the amount as text, so 0.25 comes back as "0.25".
                return info.costAmount != null ? info.costAmount.toString() : "";
            case "costCurrency":
                return info.costCurrency != null ? info.costCurrency : "";
        }
        // Any key not listed above gives "".
        return "";
    }

    /**
     * These two helpers only fix the source string; the second also fixes the currency to USD.
     */
    public void postEvnetByRevenuePard_HeliumChartboost(Double revenue, String currency, String network, String unit, String placement) {
        postEvnetByRevenuePard("helium_chartboost_sdk",revenue,currency,network,unit,placement);
    }

    public void postEvnetByRevenuePard_ApplovinMax(Double revenue, String network, String unit, String placement) {
        postEvnetByRevenuePard("applovin_max_sdk",revenue,"USD",network,unit,placement);
    }

    /**
     * Copies the amount, currency, network, unit and placement into one ad revenue record and
     * hands it to the SDK.
     */
    public void postEvnetByRevenuePard(String source, Double revenue, String currency, String network, String unit, String placement) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(source);
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(unit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    public void GetGPID() {
    }

    public String getAdid() {
        return Adjust.getAdid();
    }

    /**
     * Passes the opened URI to the SDK, with the application object as context.
     */
    public void appWillOpenUrl(Uri uri) {
        Adjust.appWillOpenUrl(uri, DexApplication.instance);
    }
    /**
     * Becomes true on the first attribution callback and is never reset.
     */
    private boolean m_IsAttributionChanged = false;
    /**
     * A copy of the SDK attribution that is filled on demand by getAttribution and cleared by each
     * attribution callback.
     */
    private AdjustAttribution info = null;

    /**
     * Sends the error text to EASProMgr as an "event_on" event tagged with the node
     * "fbInstallReferrer".
     */
    private void trackException(String errorString) {
        Map<String, Object> data = new HashMap<>();
        data.put("event_node", "fbInstallReferrer");
        data.put("event_value", errorString);
        EASProMgr.getInstance().trackEvents("event_on", data);
    }


    /**
     * Null until a referrer containing "fb_install_referrer" is parsed, then "" for any missing
     * key. An empty value makes getAttribution use the SDK field instead.
     */
    private String m_fb_user_network = null;
    private String m_fb_user_creative = null;
    private String m_fb_user_campaign = null;
    private String m_fb_user_adgroup = null;

    public void setPushToken(String fcmToken, Context context){
        Adjust.setPushToken(fcmToken, context);
    }


//Initialization with granular option
private void trackThirdPartySharing(String ed, String ad_personalization, String ad_user_data) {
    // The null argument sets no overall enable or disable choice, only the three granular options
    // under "google_dma", each taken as a string from the caller.
    AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
    adjustThirdPartySharing.addGranularOption("google_dma", "eea", ed);
    adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ad_personalization);
    adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ad_user_data);
    Adjust.trackThirdPartySharing(adjustThirdPartySharing);
}

}
