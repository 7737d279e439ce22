// Stand-in for the Adjust SDK's entry point (an attribution service, not served here). It records what the app
// tracks in lists anyone can read, makes an adid on onCreate, and delivers an attribution or a deferred deep link
// only when the caller hands one over (setAttribution, setDeferredDeeplink), as Adjust's server would.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();
    public static final List<Uri> openedUrls = new ArrayList<>();
    public static String pushToken;
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
    }

    // Sessions are counted by Adjust's server, which is not here.
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        thirdPartySharings.add(thirdPartySharing);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static String getAdid() {
        return adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void setAttribution(AdjustAttribution newAttribution) {
        attribution = newAttribution;
        if (config != null && config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(newAttribution);
        }
    }

    public static void setDeferredDeeplink(Uri deeplink) {
        if (config != null && config.onDeeplinkResponseListener != null) {
            config.onDeeplinkResponseListener.launchReceivedDeeplink(deeplink);
        }
    }
}
