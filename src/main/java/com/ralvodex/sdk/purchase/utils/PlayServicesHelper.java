/*
 * Wraps a few Google Play services checks: reading the advertising id, checking whether Play
 * services are available, and asking a billing client whether a feature is supported. fetchAdId
 * hands the id to the caller through an AdIdListener, and on which thread that happens depends on
 * the calling thread. The other two methods are stateless checks that return a boolean at once.
 */
package com.ralvodex.sdk.purchase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvodex.sdk.purchase.advertising.AdIdReader;
import com.ralvodex.sdk.purchase.util.LogUtil;

/**
 * PlayServices is the wrapper of GooglePlayService
 */
public class PlayServicesHelper {

    public interface AdIdListener {
        void onPlayAdIdRead(String adId);
    }

    /**
     * Get Google Play Advertising Id
     *
     * @param context {@link Context}
     */
    public static void fetchAdId(final Context context, final AdIdListener listener) {
        // Off the main thread the read blocks the caller, and the listener runs on that same
        // thread before fetchAdId returns; only calls from the main looper move the read to an
        // AsyncTask.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i("PlayServicesHelper", "Reading GoogleAdId in background thread");
            final String adId = AdIdReader.getInstance().readAdId(context);
            listener.onPlayAdIdRead(adId);
        } else {
            new AsyncTask<Context, Void, String>() {
                @Override
                protected String doInBackground(Context... param) {
                    Context ctx = param[0];
                    return AdIdReader.getInstance().readAdId(ctx);
                }

                @Override
                protected void onPostExecute(String adId) {
                    // onPostExecute runs on the main thread, so in this branch the listener gets
                    // the id there, after fetchAdId has already returned.
                    listener.onPlayAdIdRead(adId);
                }
            }.execute(context);
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // A null GoogleApiAvailability is treated as SERVICE_MISSING, so the method returns false
        // instead of throwing.
        final int result = availability == null
                ? ConnectionResult.SERVICE_MISSING
                : availability.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isBillingFeatureSupported(BillingClient client) {
        if (client.isReady()) {
            final BillingResult billingResult =
            client.isFeatureSupported("fff");
            LogUtil.log("SDK_YiFans_Billing", "billingResult.getResponseCode():" + billingResult.getResponseCode());
            // Any response code other than FEATURE_NOT_SUPPORTED counts as supported, so other
            // error codes also return true; a client that is not ready returns false without being
            // queried.
            return billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
        } else {
            return false;
        }
    }
}
