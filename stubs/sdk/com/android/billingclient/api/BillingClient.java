// Stand-in for Play Billing's BillingClient (a billing service, not rebuilt). It is the store of the
// device (one per application): setup succeeds only when the Play Store (com.android.vending) is
// installed; it serves product details for the products given a price with setPrice; it answers
// unpaid (a purchase flow ends USER_CANCELED) unless the caller has set it to approve, and then keeps
// the purchase it makes until it is consumed. Answers come on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds without a listener and without enablePendingPurchases, whereas Play
         * Billing's build throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    // the store's side, shared by every client of the application
    private static final class Store {
        boolean approve;
        final Map<String, Object[]> prices = new HashMap<>();
        final Map<String, Map<String, JSONObject>> owned = new HashMap<>();
        final Map<String, List<JSONObject>> history = new HashMap<>();

        Map<String, JSONObject> owned(String type) {
            return owned.computeIfAbsent(type, t -> new LinkedHashMap<>());
        }
    }

    private static final Map<Context, Store> stores = new WeakHashMap<>();
    private static int orderCount;

    private static synchronized Store store(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), c -> new Store());
    }

    /** Whether the user pays in the purchase flows that follow. */
    public static void setApprove(Context context, boolean value) {
        Store store = store(context);
        synchronized (store) {
            store.approve = value;
        }
    }

    /** Puts a product on sale at this price. */
    public static void setPrice(Context context, String productId, long priceAmountMicros, String currencyCode) {
        Store store = store(context);
        synchronized (store) {
            store.prices.put(productId, new Object[]{priceAmountMicros, currencyCode});
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Store store;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        this.store = store(context);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    private static List<Purchase> purchases(Iterable<JSONObject> jsons) {
        List<Purchase> list = new ArrayList<>();
        try {
            for (JSONObject json : jsons)
                list.add(new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            // ready is set at once, so isReady is already true when startConnection returns; Play
            // Billing connects in the background and becomes ready only later.
            ready = true;
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
        }
        BillingResult r = result(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
        post(() -> stateListener.onBillingSetupFinished(r));
    }

    public BillingResult isFeatureSupported(String feature) {
        // When ready, this stub answers OK for any feature, with the feature name as the debug
        // message; Play Billing answers per feature, and gives SERVICE_DISCONNECTED rather than
        // FEATURE_NOT_SUPPORTED when not connected.
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        synchronized (store) {
            for (QueryProductDetailsParams.Product p : params.products) {
                Object[] price = store.prices.get(p.productId);
                if (ready && price != null)
                    list.add(new ProductDetails(p.productId, p.productType, (Long) price[0], (String) price[1]));
            }
        }
        BillingResult r = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> l.onProductDetailsResponse(r, list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        ProductDetails details = params.productDetails.get(0).productDetails;
        String id = details.getProductId();
        List<Purchase> bought = null;
        int code;
        synchronized (store) {
            boolean has = false;
            for (JSONObject json : store.owned(details.getProductType()).values())
                has |= id.equals(json.optString("productId"));
            if (has) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (!store.approve) {
                code = BillingResponseCode.USER_CANCELED;
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId", "GPA." + nextOrder())
                            .put("packageName", activity.getPackageName())
                            .put("productId", id)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("quantity", 1)
                            .put("autoRenewing", ProductType.SUBS.equals(details.getProductType()))
                            .put("acknowledged", false);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                store.owned(details.getProductType()).put(json.optString("purchaseToken"), json);
                store.history.computeIfAbsent(details.getProductType(), t -> new ArrayList<>()).add(json);
                bought = purchases(List.of(json));
                code = BillingResponseCode.OK;
            }
        }
        BillingResult r = result(code);
        List<Purchase> list = bought;
        post(() -> listener.onPurchasesUpdated(r, list));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> list;
        synchronized (store) {
            list = ready ? purchases(store.owned(productType).values()) : new ArrayList<>();
        }
        BillingResult r = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (store) {
            if (ready)
                for (JSONObject json : store.history.getOrDefault(productType, new ArrayList<>()))
                    list.add(new PurchaseHistoryRecord(json.toString(), ""));
        }
        BillingResult r = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> l.onPurchaseHistoryResponse(r, list));
    }

    private static synchronized int nextOrder() {
        return 1000 + ++orderCount;
    }

    private JSONObject ownedByToken(String token) {
        for (Map<String, JSONObject> byToken : store.owned.values())
            if (byToken.containsKey(token))
                return byToken.get(token);
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code;
        synchronized (store) {
            code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                    : store.owned(ProductType.INAPP).remove(params.purchaseToken) != null ? BillingResponseCode.OK
                    : BillingResponseCode.ITEM_NOT_OWNED;
        }
        BillingResult r = result(code);
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code;
        synchronized (store) {
            JSONObject json = ownedByToken(params.purchaseToken);
            code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                    : json == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
            if (code == BillingResponseCode.OK)
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
        }
        BillingResult r = result(code);
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }
}
