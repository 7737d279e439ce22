/*
 * Ad facade for the game: each ad call is forwarded to the MaxMgr singleton. Node names are
 * accepted but are not passed on, so every node shares one pool of each format. Switches, prices
 * and links are read as online parameters through EASProMgr, and setHomeShowInterstitial starts
 * the operation strategy from one of those parameters. The lifecycle hooks are empty except
 * onConfigurationChanged, so start-up ordering lives elsewhere. Exit and privacy helpers touch
 * only the activity that is passed in.
 */
package com.alvelix.plugin.customize.fineAds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.operation.OPStrategyMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.Utility;

//广告门面：广告调用都交给MaxMgr，节点参数在那里不做选择；开关与参数来自在线参数
public class FineAdsMgr {
    /**
     * Completion callback shared by the show methods. The Boolean meaning depends on the MaxMgr
     * method that fires it, and showBanner fires it itself.
     */
    public interface OnAdListener {
        void OnComplete(Boolean isComplete);
    }

    private static FineAdsMgr instance;
    /**
     * Lazily built on the first call, with no locking.
     */
    public static FineAdsMgr getInstance() {
        if (instance == null)
            instance = new FineAdsMgr();
        return instance;
    }

    /////////////////// 生命周期 ///////////////////
    //MAX 由 AppLovinSdkMgr.onCreate 启动
    public void onCreate(Activity activity) { }
    /**
     * The hooks from here down to dispatchTouchEvent do nothing. They exist so the host can
     * forward every lifecycle call without checks.
     */
    public void onRestart() { }
    public void onResume(Activity activity) { }
    public void onPause(Activity activity) { }
    public void onStop() { }
    public void onDestroy(Activity activity) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onNewIntent(Intent intent) { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
    public void dispatchTouchEvent(MotionEvent ev) { }

    /**
     * Only configuration changes are forwarded, so MaxMgr can react to rotation or resizing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        MaxMgr.getInstance().onConfigurationChanged();
    }

    //init调用一次：启动运营策略并展示开屏节点
    public void setHomeShowInterstitial() {
        // Init must run before the splash node is shown, so that nodeSplashShow is decided with
        // the strategy parsed from the online OPS parameter.
        OPStrategyMgr.getInstance().init(getOnlineParam(UserData.ONLINE_NAME_OPS));
        OPStrategyMgr.getInstance().nodeSplashShow("nd_splash");
    }

    /////////////////// 广告 ///////////////////
    public void startLoadAds() {
        MaxMgr.getInstance().startLoad();
    }

    public void showBanner(Activity activity, boolean isBottom, OnAdListener listener) {
        // The activity argument is not used; MaxMgr decides where the banner goes using only
        // isBottom.
        MaxMgr.getInstance().showBanner(isBottom);
        // The listener gets hasBanner read right after the show request. It reports whether a
        // banner is loaded at that moment, not whether it appeared on screen.
        if (listener != null)
            listener.OnComplete(MaxMgr.getInstance().hasBanner());
    }

    public void hideBanner(Activity activity) {
        MaxMgr.getInstance().hideBanner();
    }

    public boolean hasBanner() {
        return MaxMgr.getInstance().hasBanner();
    }

    public int getBannerHeight() {
        return MaxMgr.getInstance().getBannerHeight();
    }

    public boolean hasInterstitial(String node) {
        // The node argument is ignored, so every node asks about the same interstitial.
        return MaxMgr.getInstance().hasInterstitial();
    }

    public void showInterstitial(String node, OnAdListener listener) {
        // The node is dropped here too. The listener is handed to MaxMgr, which decides when to
        // call it.
        MaxMgr.getInstance().showInterstitial(listener);
    }

    public void showSplash(String node, OnAdListener listener) {
        // Shows only when an ad is already ready. Otherwise MaxMgr decides whether the listener is
        // called.
        MaxMgr.getInstance().showSplashIfReady(listener);
    }

    public boolean hasVideo(String node) {
        return MaxMgr.getInstance().hasVideo();
    }

    public void showVideo(String node, OnAdListener listener) {
        MaxMgr.getInstance().showVideo(listener);
    }

    public boolean hasNative(String node) {
        return MaxMgr.getInstance().hasNative();
    }

    public void showNative(Activity activity, int width, int height, int x, int y, String node, OnAdListener listener) {
        // Size and position are passed through as given. The activity and node are not used.
        MaxMgr.getInstance().showNative(width, height, x, y, listener);
    }

    public void hideNative(Activity activity) {
        MaxMgr.getInstance().hideNative();
    }

    public String getVideoEcpm() {
        // String concatenation turns whatever MaxMgr returns into its text form for the game side.
        return "" + MaxMgr.getInstance().getVideoEcpm();
    }

    public String getNgsEcpm() {
        return "" + MaxMgr.getInstance().getNgsEcpm();
    }

    /////////////////// 退出与隐私 ///////////////////
    public void showExit(final Activity activity) {
        // The dialog is built inside runOnUiThread, so this method can be called from a non-UI
        // thread such as the game's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("Exit the game?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishes only this activity. The process and other activities
                                // are left alone.
                                activity.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public void showPrivacyPolicy(Activity activity) {
        // The address comes from the app's info strings under PRIVACY_POLICY_URL.
        Utility.openUrl(activity, Utility.getInfoString("PRIVACY_POLICY_URL"), "");
    }

    /////////////////// 在线参数与开关 ///////////////////
    public String getOnlineParam(String key) {
        // Every online switch and parameter in this class goes through this one lookup.
        return EASProMgr.getInstance().GetConfigValue(key);
    }

    public String getSwitchState(String name) {
        return getOnlineParam(name);
    }

    public boolean getCheckCtrl() {
        // Only the exact lowercase text "true" enables it. Values such as "TRUE" or "1", or a null
        // result, give false.
        return "true".equals(getOnlineParam("checkCtrl"));
    }

    public String getCustomerServiceState() {
        return getSwitchState("customerService");
    }

    public String getRemoveAdPrice() {
        return getOnlineParam("removeAdPrice");
    }

    public String getGeo() {
        return EASProMgr.getInstance().GetRegoin();
    }

    //互推：打开在线参数给的互推链接
    public void leisureGameSubject() {
        // Opens whatever link the online parameter mutualpushUrl holds, using the PluginMgr
        // instance as the context.
        Utility.openUrl(PluginMgr.getInstance(), getOnlineParam("mutualpushUrl"), "");
    }

    public void gotoMarket() {
        Utility.rate(PluginMgr.getInstance());
    }

    public void pay(Activity activity, String productId, String productName, String productDesc, int price) {
        // Only the product id reaches IAPUtils. The name, description and price arguments are
        // ignored.
        IAPUtils.getInstance().buyItem(activity, productId);
    }
}
