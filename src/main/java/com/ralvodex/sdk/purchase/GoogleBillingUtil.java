/*
 * Wraps the Play Billing client in a process-wide singleton. Callers first set product id arrays,
 * listeners and options through the chained setters, then call build, which connects and, on
 * success, queries in-app and subscription details as well as owned in-app purchases. Fetched
 * product details are cached by id, and purchase refuses any id not in that cache. Store results
 * come back only through the registered listeners. Purchases seen in updates and queries are kept
 * by order id so that updateStatus can acknowledge them later, while a token set keeps
 * consumeAsync from submitting a token twice unless the store rejected it.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralvodex.sdk.purchase.util.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//Google Play内购
public class GoogleBillingUtil {
    private static final String TAG = "SDK_YiFans_Billing";

    /**
     * onSetupFail carries a non-OK setup code. onSetupError is sent when the billing service
     * disconnects.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    /**
     * Success and failure both receive whatever details did come back. onQueryError means the
     * client was not ready, so nothing was sent.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<GoogleDetails> list);

        void onQueryFail(int responseCode, String skuType, List<GoogleDetails> list);

        void onQueryError();
    }

    /**
     * Completed is sent only for the PURCHASED state. Pending covers other states, and on
     * ITEM_ALREADY_OWNED it covers each owned purchase of the product being bought. Error reports
     * problems found before launch, namely not ready or an unknown product. Failed carries a store
     * response code.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String msg);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list);

        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    /**
     * onRepeatConsume is sent for a token already submitted in this session. onConsumeFail also
     * reports SERVICE_DISCONNECTED when the client is not ready.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFail(int responseCode, String purchaseToken);

        void onConsumeSuccess(String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> list);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> list);
    }

    public interface OnQuerySubValidListener {
        void onQuerySubValidFinish(GooglePurchase purchase);

        void onQuerySubValidFail(String sku, int responseCode, String msg);
    }

    private static GoogleBillingUtil instance;

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null)
            instance = new GoogleBillingUtil();
        return instance;
    }

    /**
     * The empty default means no details request is sent for that product type.
     */
    private String[] inAppSKUS = new String[0];
    private String[] subsSKUS = new String[0];
    /**
     * When on, in-app purchases are consumed as soon as they are seen as purchased in an update,
     * and any owned in-app purchase found at startup is consumed too.
     */
    private boolean autoConsumeAsync = true;
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    /**
     * Null until build. isReady checks for null first, so calls made earlier fail softly.
     */
    private BillingClient billingClient;
    /**
     * Filled only by queryInventory callbacks, and a later query replaces the entry for the same
     * id.
     */
    private final Map<String, GoogleDetails> details = new HashMap<>();
    // purchases of this session by order id, for updateStatus
    private final Map<String, Purchase> purchases = new HashMap<>();
    // tokens handed to the store for consumption
    private final Set<String> consumedTokens = new HashSet<>();
    /**
     * Remembered because an ITEM_ALREADY_OWNED result carries no purchases that could identify the
     * product.
     */
    private String buyingSku;

    private static void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    public GoogleBillingUtil setDebugAble(boolean debug) {
        // Sets a static flag on LogUtil, so it affects all logging that goes through it, not only
        // this instance.
        LogUtil.isDebug = debug;
        return this;
    }

    /**
     * Must not be null, since queryInventory reads its length once setup completes.
     */
    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSKUS = skus;
        return this;
    }

    /**
     * Also decides skuType: any id listed here is treated as a subscription.
     */
    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        subsSKUS = skus;
        return this;
    }

    //是否自动消耗消耗类商品
    public GoogleBillingUtil setAutoConsumeAsync(boolean auto) {
        autoConsumeAsync = auto;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) {
        onStartSetupFinishedListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) {
        onQueryFinishedListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) {
        onQueryUnConsumeOrderListener = l;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) {
        onPurchaseFinishedListener = l;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) {
        onConsumeFinishedListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) {
        onQueryHistoryQurchaseListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener l) {
        onQueryPurchasesAsyncListener = l;
        return this;
    }

    //连接商店，查询商品和未消耗的订单
    public GoogleBillingUtil build(Context context) {
        // The application context keeps the client from holding on to an Activity. Every purchase
        // result from a launched flow funnels into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                        GoogleBillingUtil.this.onPurchasesUpdated(result, list);
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous. build returns before setup finishes, so a purchase
        // attempted straight away sees the client as not ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int code = result.getResponseCode();
                log("setup finished: " + code + " " + result.getDebugMessage());
                if (code != BillingResponseCode.OK) {
                    if (onStartSetupFinishedListener != null)
                        onStartSetupFinishedListener.onSetupFail(code);
                    return;
                }
                if (onStartSetupFinishedListener != null)
                    onStartSetupFinishedListener.onSetupSuccess();
                // Runs only after a successful connection. The three requests run in parallel, and
                // each answers through its own listener.
                queryInventory(ProductType.INAPP, inAppSKUS);
                queryInventorySubs();
                queryUnConsumeOrders();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here.
                log("billing service disconnected");
                if (onStartSetupFinishedListener != null)
                    onStartSetupFinishedListener.onSetupError();
            }
        });
        return this;
    }

    private boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    GoogleDetails getDetails(String productId) {
        return details.get(productId);
    }

    String skuType(String productId) {
        // Any id listed in subsSKUS is a subscription, and everything else, including unknown ids,
        // counts as in-app. Example: with subsSKUS {"vip"}, "vip" gives SUBS and "gem" gives
        // INAPP.
        return Arrays.asList(subsSKUS).contains(productId) ? ProductType.SUBS : ProductType.INAPP;
    }

    //查询订阅商品
    public void queryInventorySubs() {
        queryInventory(ProductType.SUBS, subsSKUS);
    }

    private void queryInventory(String skuType, String[] skus) {
        if (!isReady()) {
            if (onQueryFinishedListener != null)
                onQueryFinishedListener.onQueryError();
            return;
        }
        // An empty array queries nothing and calls no listener.
        if (skus.length == 0)
            return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus)
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build());
        // One request covers all ids of this type.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        List<GoogleDetails> found = new ArrayList<>();
                        // Ids the store does not recognise are absent from the list, so found can
                        // be shorter than skus; the log then shows, for example, 3 of 4.
                        for (ProductDetails productDetails : list) {
                            GoogleDetails d = new GoogleDetails();
                            d.setProductDetails(productDetails);
                            details.put(d.getProductId(), d);
                            found.add(d);
                        }
                        int code = result.getResponseCode();
                        log("query " + skuType + " details: " + code + ", " + found.size() + " of " + skus.length);
                        if (onQueryFinishedListener == null)
                            return;
                        if (code == BillingResponseCode.OK)
                            onQueryFinishedListener.onQuerySuccess(skuType, found);
                        else
                            onQueryFinishedListener.onQueryFail(code, skuType, found);
                    }
                });
    }

    private void queryUnConsumeOrders() {
        // Owned in-app purchases are recorded by order id and, when auto consume is on, submitted
        // for consumption at once.
        billingClient.queryPurchasesAsync(ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                int code = result.getResponseCode();
                List<GooglePurchase> orders = new ArrayList<>();
                if (code == BillingResponseCode.OK)
                    for (Purchase purchase : list) {
                        purchases.put(purchase.getOrderId(), purchase);
                        orders.add(new GooglePurchase(purchase, code));
                        if (autoConsumeAsync)
                            consumeAsync(purchase.getPurchaseToken());
                    }
                log("unconsumed orders: " + code + ", " + orders.size());
                if (onQueryUnConsumeOrderListener == null)
                    return;
                if (code == BillingResponseCode.OK)
                    onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(code, orders);
                else
                    onQueryUnConsumeOrderListener.onQueryUnConsumeFail(code, result.getDebugMessage());
            }
        });
    }

    public void purchaseInApp(Activity activity, String sku) {
        purchase(activity, sku, ProductType.INAPP);
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, ProductType.SUBS);
    }

    private void purchase(Activity activity, String sku, String skuType) {
        GoogleDetails d = details.get(sku);
        // The cached type must match the requested type. Example: calling purchaseSubs with an id
        // cached as INAPP reports "no subs product" followed by that id.
        String error = !isReady() ? "billing not ready"
                : d == null || !skuType.equals(d.getType()) ? "no " + skuType + " product " + sku : null;
        if (error != null) {
            log("purchase " + sku + ": " + error);
            if (onPurchaseFinishedListener != null)
                onPurchaseFinishedListener.onPurchaseError(error);
            return;
        }
        // Set before launch so that an ITEM_ALREADY_OWNED result can still tell which product was
        // being bought.
        buyingSku = sku;
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d.getProductDetails()).build())).build();
        // This code only says whether the flow launched; the real outcome arrives later in
        // onPurchasesUpdated.
        int code = billingClient.launchBillingFlow(activity, params).getResponseCode();
        log("purchase " + sku + " flow: " + code);
        if (code != BillingResponseCode.OK && onPurchaseFinishedListener != null)
            onPurchaseFinishedListener.onPurchaseFailed(code);
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        int code = result.getResponseCode();
        log("purchases updated: " + code + " " + result.getDebugMessage());
        if (code == BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                purchases.put(purchase.getOrderId(), purchase);
                // Purchases that are not PURCHASED are stored and reported as pending, but never
                // consumed here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    if (onPurchaseFinishedListener != null)
                        onPurchaseFinishedListener.onPurchasePending(code, purchase);
                    continue;
                }
                if (onPurchaseFinishedListener != null)
                    onPurchaseFinishedListener.onPurchaseCompleted(code, purchase);
                // Only the first product of a purchase decides its type. Subscriptions are never
                // consumed; they are only acknowledged through updateStatus.
                if (autoConsumeAsync && ProductType.INAPP.equals(skuType(purchase.getProducts().get(0))))
                    consumeAsync(purchase.getPurchaseToken());
            }
        } else if (onPurchaseFinishedListener == null) {
            // Without a listener, non-OK results are only logged.
            return;
        } else if (code == BillingResponseCode.USER_CANCELED) {
            onPurchaseFinishedListener.onPurchaseCanceled();
        } else if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
            //交出已拥有的购买，以便验证和消耗
            String sku = buyingSku;
            // Re-queries owned purchases of the type of the product being bought and passes each
            // match to onPurchasePending, still with the ITEM_ALREADY_OWNED code, so the caller
            // can verify and consume it. The product id is copied to a local first, so a later
            // purchase call cannot change what this callback matches.
            billingClient.queryPurchasesAsync(skuType(sku), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult r, List<Purchase> owned) {
                    for (Purchase purchase : owned)
                        if (purchase.getProducts().contains(sku))
                            onPurchaseFinishedListener.onPurchasePending(code, purchase);
                }
            });
        } else {
            onPurchaseFinishedListener.onPurchaseFailed(code);
        }
    }

    public void queryPurchasesInApp() {
        queryPurchases(ProductType.INAPP);
    }

    public void queryPurchasesSubs() {
        queryPurchases(ProductType.SUBS);
    }

    //查询有效订阅或未消耗的商品
    private void queryPurchases(String skuType) {
        // When the client is not ready, this only logs; no listener is called.
        if (!isReady()) {
            log("query " + skuType + " purchases: billing not ready");
            return;
        }
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                log("query " + skuType + " purchases: " + result.getResponseCode() + ", " + list.size());
                if (result.getResponseCode() != BillingResponseCode.OK)
                    return;
                // Refreshes the order-id map so that later updateStatus calls can acknowledge
                // these purchases.
                for (Purchase purchase : list)
                    purchases.put(purchase.getOrderId(), purchase);
                if (onQueryPurchasesAsyncListener != null)
                    onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(skuType, list);
            }
        });
    }

    //查询历史订阅
    public void queryHistorySubs() {
        if (!isReady()) {
            log("query subs history: billing not ready");
            return;
        }
        // Each history record is rebuilt as a Purchase from its JSON and signature, so the
        // listener receives the same type as the other queries.
        billingClient.queryPurchaseHistoryAsync(ProductType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
                List<Purchase> list = new ArrayList<>();
                // A parse error stops the loop, and the records converted before it are still
                // delivered.
                try {
                    for (PurchaseHistoryRecord record : records)
                        list.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                } catch (JSONException e) {
                    LogUtil.logError(TAG, "history record: " + e.getMessage());
                }
                if (onQueryHistoryQurchaseListener != null)
                    onQueryHistoryQurchaseListener.onPurchaseHistoryResponse(ProductType.SUBS, result.getResponseCode(), list);
            }
        });
    }

    //每个token只消耗一次
    public void consumeAsync(String purchaseToken) {
        // consumedTokens.add returns false for a token already submitted, which is reported as a
        // repeat. When the client is not ready, add is never evaluated, so the token stays
        // unrecorded and can be retried.
        if (!isReady() || !consumedTokens.add(purchaseToken)) {
            if (onConsumeFinishedListener == null)
                return;
            if (isReady())
                onConsumeFinishedListener.onRepeatConsume(purchaseToken);
            else
                onConsumeFinishedListener.onConsumeFail(BillingResponseCode.SERVICE_DISCONNECTED, purchaseToken);
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                int code = result.getResponseCode();
                log("consume " + token + ": " + code);
                if (code != BillingResponseCode.OK)
                    consumedTokens.remove(token);
                if (onConsumeFinishedListener == null)
                    return;
                if (code == BillingResponseCode.OK)
                    onConsumeFinishedListener.onConsumeSuccess(token);
                else
                    onConsumeFinishedListener.onConsumeFail(code, token);
            }
        });
    }

    //更新订单状态，已购买的订单向商店确认
    public void updateStatus(String orderId, int purchaseState) {
        // Only purchases seen during this session, in updates or queries, can be found; unknown
        // order ids are ignored.
        Purchase purchase = purchases.get(orderId);
        log("update status of " + orderId + ": " + purchaseState);
        // Acknowledges only when the caller reports PURCHASED and the stored purchase was not
        // already acknowledged. The store's answer is only logged.
        if (purchase == null || purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged() || !isReady())
            return;
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        log("acknowledge " + orderId + ": " + result.getResponseCode());
                    }
                });
    }
}
