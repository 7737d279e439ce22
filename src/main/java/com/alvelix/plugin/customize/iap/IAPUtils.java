/*
 * Wraps a Google Play billing helper in a process-wide singleton that sorts configured product IDs
 * into consumable, non-consumed and subscription lists, starts billing, and reports purchase
 * outcomes to EventSystem as numeric events with string payloads. init must run first: it fills
 * the three lists and registers the listeners, and a successful setup then queries current
 * purchases and subscription history. A completed purchase is reported, handed to
 * VerifyPurchaseUtil, and consumed if it is consumable. A successful verification starts a
 * subscription validity query, whose result goes out as a further event. restore stores a callback
 * that the purchase-query listeners later call with the product IDs they found.
 */
package com.alvelix.plugin.customize.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GoogleDetails;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtils {

    private static IAPUtils instance;
    /**
     * Lazily created on the first call and reused afterwards; there is no locking around the null
     * check.
     */
    public static IAPUtils getInstance() {
        if (instance == null) {
            instance = new IAPUtils();
        }
        return instance;
    }

    /**
     * Consumable product IDs, consumed by consumeIAP after purchase; all three lists stay null
     * until init runs, which buyItem treats as not initialised.
     */
    private ArrayList<String> mInApp;
    /**
     * Product IDs that are bought through purchaseInApp but that consumeIAP never consumes.
     */
    private ArrayList<String> mInAppUnConsume;
    /**
     * Product IDs bought through purchaseSubs; membership here also decides which owned items
     * trigger event 276 and a validity query.
     */
    private ArrayList<String> mSubscription;

    public interface OnRestore {
        void OnComplete(ArrayList<String> list);
    }

    /**
     * Set by restore and never cleared, so later purchase-query results, including the ones
     * started at setup, also reach the last callback given.
     */
    private OnRestore mOnRestore = null;

    /**
     * Extra conditions passed to verification; verifyPurchase uses them only when the map is
     * non-null and non-empty.
     */
    private Map<String, Object> mMmpCondition = null;

    // IAP init call back
    private GoogleBillingUtil.OnStartSetupFinishedListener onStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {
        // Each successful setup re-queries owned items, so leftover consumables get consumed and
        // subscription state is reported again on every start.
        @Override
        public void onSetupSuccess() {
            LogUtils.getInstance().Log_IAP(" 内购启动成功 ");
            // 查询未消耗的商品和有效订阅
            queryPurchases();
            // 查询历史订阅
            queryHistorySubs();
        }
        @Override
        public void onSetupFail(int i) {
            LogUtils.getInstance().Log_IAP(" 内购启动失败 i = " + i);
        }
        @Override
        public void onSetupError() {
            LogUtils.getInstance().Log_IAP(" 内购启动错误 ");
        }
    };

    /**
     * Accumulates results across queries and is never cleared, so a repeated query appends the
     * same details again; getBuyPrice returns the first match it finds.
     */
    private List<GoogleDetails> mSkuDetails;

    // 查询商品回调
    private GoogleBillingUtil.OnQueryFinishedListener onQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {
        @Override
        public void onQuerySuccess(String s, List<GoogleDetails> list) {
            if (mSkuDetails == null) mSkuDetails = new ArrayList<>();
            mSkuDetails.addAll(list); // in-app and subscription details arrive in separate queries
            for (int i=0;i<list.size();i++){
                LogUtils.getInstance().Log_IAP(" 查询商品 onQuerySuccess  " + list.get(i).toString());
            }
        }

        @Override
        public void onQueryFail(int i, String s, List<GoogleDetails> list) {
            LogUtils.getInstance().Log_IAP(" 查询商品 onQueryFail responseCode = " + i);
        }

        @Override
        public void onQueryError() {
            LogUtils.getInstance().Log_IAP(" 查询商品 onQueryError");
        }
    };

    // 内购结果回调
    private GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {

        @Override
        // 内购成功时回调
        public void onPurchaseCompleted(int i, Purchase purchase) {
            // Event 1537 with "true" is sent before verification finishes, so the listener learns
            // of success independently of the later verification event 279.
            LogUtils.getInstance().Log_IAP(" 内购成功时回调 i = " + i + " purchase " + purchase);
            if (purchase != null){
                // 通知购买成功
                EventSystem.getInstance().onReceiveEvent(1537, "true");
                // 更新内购状态
                GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), purchase.getPurchaseState());
                // 请求Mmp内购验证
                verifyPurchase(i, purchase);
                // 消耗类商品在此进行消耗
                for (String sku : purchase.getProducts()) {
                    // consumeIAP itself skips non-consumed and subscription IDs, so looping over
                    // every product of the purchase consumes only the consumable ones.
                    consumeIAP(sku, purchase.getPurchaseToken()); // 自动结束内购流程
                }
            } else {
                EventSystem.getInstance().onReceiveEvent(1537, "");
            }
        }

        @Override
        public void onPurchasePending(int i, Purchase purchase) {
            LogUtils.getInstance().Log_IAP(" 内购未完成，需等到用户完成付费等操作时回调 i = " + i + " purchase " + purchase.toString());
            // Verification runs even for a pending purchase; consumption happens only when the
            // response code is 7.
            verifyPurchase(i, purchase);
            // 返回码为 7 时，对消耗类商品进行消耗处理
            if (i == 7) {
                for (String sku : purchase.getProducts()) {
                    consumeIAP(sku, purchase.getPurchaseToken()); // 自动结束内购流程
                }
            }
            // Sent regardless of the response code, after any consumption has been requested.
            EventSystem.getInstance().onReceiveEvent(1537, "pending");
        }

        @Override
        public void onPurchaseCanceled() {
            LogUtils.getInstance().Log_IAP(" 发生变更，用户放弃购买时回调 ");
            // Each failure path sends a distinct payload on event 1537; an empty payload is
            // reserved for a null purchase and for the rejections in buyItem.
            EventSystem.getInstance().onReceiveEvent(1537, "canceled");
        }

        @Override
        public void onPurchaseFailed(int i) {
            LogUtils.getInstance().Log_IAP(" 购买时发生错误时回调 i = " + i);
            EventSystem.getInstance().onReceiveEvent(1537, "failed");
        }

        @Override
        public void onPurchaseError(String s) {
            LogUtils.getInstance().Log_IAP(" 购买时发生异常时回调 msg = " + s);
            EventSystem.getInstance().onReceiveEvent(1537, "error");
        }
    };


    // 内购验证回调
    private VerifyPurchaseUtil.OnVerifyPurchaseListener onVerifyPurchaseListener = new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
        @Override
        public void onVerifyFinish(GooglePurchase purchase) {
            // Payload is "true%productId%orderId", for example "true%gem_100%GPA.1"; onVerifyError
            // uses the same layout with "false".
            String result = "true" + "%" + purchase.getProductId() + "%" + purchase.getOrderId();
            EventSystem.getInstance().onReceiveEvent(279, result);

            // Converts micro-units to units: 4990000 micros gives 4.99.
            float price = purchase.getPriceAmountMicros() * 1.0F / 1000000.0F;
            if (price > 0) {
                String currency = purchase.getPriceCurrencyCode();
                // Reports 65% of the price, so 4.99 USD becomes about 3.2435 in the payload
                // "IAP&3.2435&USD"; a price of zero or less sends nothing.
                EventSystem.getInstance().onReceiveEvent(289,"IAP" + "&" + price * 0.65f + "&" + currency);
            }

            // 查询订阅有效期
            isValidSubscription(purchase.getProductId(), purchase.getPurchaseToken());
        }

        @Override
        public void onVerifyError(int i, GooglePurchase purchase) {
            String result = "false" + "%" + purchase.getProductId() + "%" + purchase.getOrderId();
            EventSystem.getInstance().onReceiveEvent(279, result);
        }
    };

    private GoogleBillingUtil.OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener = new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
        @Override
        public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list) {
            // A null or empty list still produces an empty result, so the restore callback is
            // always answered.
            LogUtils.getInstance().Log_IAP(" 查询已购买的且未被消耗的商品，成功 responseCode：" + responseCode + " list.count " + (list == null ? 0 : list.size()));
            ArrayList<String> ars = new ArrayList<>();
            if (list != null && list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    ars.add(list.get(i).getProductId());
                }
            }
            if (mOnRestore != null) {
                mOnRestore.OnComplete(ars);
            }
        }

        @Override
        public void onQueryUnConsumeFail(int responseCode, String msg) {
            LogUtils.getInstance().Log_IAP(" 查询已购买的且未被消耗的商品，失败 responseCode：" + responseCode + " msg： " + msg);
            // On failure the callback still completes, with an empty list, so callers waiting on
            // restore are not left hanging.
            if (mOnRestore != null) {
                mOnRestore.OnComplete(new ArrayList<String>());
            }
        }
    };

    // 内购消耗回调
    private GoogleBillingUtil.OnConsumeFinishedListener onConsumeFinishedListener = new GoogleBillingUtil.OnConsumeFinishedListener() {
        // Consumption results are ignored; nothing is reported back when a consume fails or
        // repeats.
        @Override
        public void onConsumeFail(int i, String s) {
        }

        @Override
        public void onConsumeSuccess(String s) {
        }

        @Override
        public void onRepeatConsume(String s) {

        }
    };

    // 查询订阅历史回调
    private GoogleBillingUtil.OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener = new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
        @Override
        public void onPurchaseHistoryResponse(String s, int i, List<Purchase> list) {
            LogUtils.getInstance().Log_IAP(" 查询历史订阅 s：" + s + " i = " + i);
            // Only subscription history is processed; records of other types are only logged
            // above.
            if (s != null && s.equals("subs") && list != null) {
                for (int a = 0; a < list.size(); a++) {
                    list.get(a).getPurchaseToken();
                    list.get(a).getOrderId();
                    LogUtils.getInstance().Log_IAP(" 查询历史订阅 token：" + list.get(a).getPurchaseToken() + " = " + list.get(a).getOrderId() + " = " + list.get(a).getDeveloperPayload() + " = " + list.get(a).getSignature() + " = " + list.get(a).getAccountIdentifiers() + " = " + list.get(a).getQuantity());
                    LogUtils.getInstance().Log_IAP(" 查询历史订阅 json：" + list.get(a).getOriginalJson());

                    List<String> ls = list.get(a).getProducts();
                    for (int i1 = 0; i1< ls.size(); i1++){
                        LogUtils.getInstance().Log_IAP(" 查询历史订阅列表 token：" + ls.get(i1));
                    }

                    // Each history record is parsed for its subscription period and expiry, which
                    // are only logged.
                    handlePurchase(list.get(a));
                }
            }
        }
    };

    // 查询有效订阅和未消费的一次性购买回调
    private GoogleBillingUtil.OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener = new GoogleBillingUtil.OnQueryPurchasesAsyncListener() {
        @Override
        public void onQueryPurchasesAsyncCallback(String s, List<Purchase> list) {
            // mSubscription must already be filled by init and s must be non-null, since both are
            // dereferenced below without checks.
            LogUtils.getInstance().Log_IAP(" 查询有效订阅和未消费的一次性购买 s = " + s + " list = " + (list == null ? 0 : list.size()));
            ArrayList<String> ar = new ArrayList<>();
            boolean isSub = false;
            if (list != null) {
                for (int i=0;i<list.size();i++){
                    List<String> ls = list.get(i).getProducts();
                    for (String sku : ls){
                        LogUtils.getInstance().Log_IAP(" 查询有效订阅和未消费的一次性购买 sku = " + sku + " state = " + list.get(i).getOriginalJson());
                        // 消耗类商品进行消耗
                        consumeIAP(sku, list.get(i).getPurchaseToken());
                        // 如果是订阅商品
                        if (mSubscription.contains(sku)) {
                            EventSystem.getInstance().onReceiveEvent(276, sku);
                            isValidSubscription(sku, list.get(i).getPurchaseToken());
                            isSub = true;
                        }
                        // Every owned product ID is collected, including consumables whose
                        // consumption was just requested.
                        ar.add(sku);
                    }
                }
            }
            // When the subscription query finds no configured subscription, event 276 is sent with
            // an empty payload instead of a product ID.
            if (s.equals("subs") && !isSub) {
                LogUtils.getInstance().Log_IAP(" 查询有效订阅和未消费的一次性购买 =================》 用户取消订阅 ");
                EventSystem.getInstance().onReceiveEvent(276, "");
            }
            // Each invocation reports only its own list, so in-app and subscription results reach
            // the callback separately rather than merged.
            if (mOnRestore != null) {
                mOnRestore.OnComplete(ar);
            }
        }
    };

    /**
     * Without Google Play the method returns before creating the lists, so buyItem later rejects
     * every purchase as uninitialised.
     */
    public void init(Context context, String skus) {
        if (!Utility.isGooglePlayEnable(context)) {
            //手机不支持gp
            return;
        }

        try {

            if (mInApp == null) {
                mInApp = new ArrayList<>();
            }
            if (mInAppUnConsume == null) {
                mInAppUnConsume = new ArrayList<>();
            }
            if (mSubscription == null) {
                mSubscription = new ArrayList<>();
            }

            // Expects comma-separated "sku|type" pairs, for example
            // "coin_1|inApp,vip|subscription"; unknown types are ignored, and an entry without "|"
            // throws, which the outer catch swallows, leaving billing unbuilt.
            String[] items = skus.split(",");
            for (int a = 0; a < items.length; a++) {
                String[] item = items[a].split("\\|");
                String sku = item[0];
                String type = item[1];
                if (type.equals("inApp")) {
                    // The lists are appended to, not cleared, so calling init again adds duplicate
                    // IDs.
                    mInApp.add(sku);
                } else if (type.equals("inAppUnConsume")) {
                    mInAppUnConsume.add(sku);
                } else if (type.equals("subscription")) {
                    mSubscription.add(sku);
                }
            }

            // The in-app array holds consumable IDs first, then non-consumed IDs; both kinds are
            // queried and bought as in-app products.
            String[] array = new String[mInApp.size() + mInAppUnConsume.size()];
            String[] array_subscription = new String[mSubscription.size()];
            for (int a = 0; a < mInApp.size(); a++) {
                array[a] = mInApp.get(a);
            }
            for (int a = 0; a < mInAppUnConsume.size(); a++) {
                array[mInApp.size() + a] = mInAppUnConsume.get(a);
            }
            for (int a = 0; a < mSubscription.size(); a++) {
                array_subscription[a] = mSubscription.get(a);
            }


            LogUtils.getInstance().Log_IAP(" 内购初始化 inApp = " + mInApp.size() + " inAppUnConsume = " + mInAppUnConsume.size() + " subscription = " + mSubscription.size());

            // 内购验证初始化
            VerifyPurchaseUtil.getInstance().setMaxVerifyTime(10)
                    .setOnVerifyPurchaseListener(onVerifyPurchaseListener)
                    .build(context);

            // GoogleBillingUtil方法可以使用链式调用
            // 是否打印调试信息
            GoogleBillingUtil.getInstance().setDebugAble(true)
                    // 内购商品信息初始化
                    .setInAppSKUS(array)
                    // 配置订阅类型的产品
                    .setSubsSKUS(array_subscription)

                    // 不自动处理消耗类商品
                    .setAutoConsumeAsync(false)

                    // 内购SDK启动回调
                    .setOnStartSetupFinishedListener(onStartSetupFinishedListener)

                    // 查询商品回调
                    .setOnQueryFinishedListener(onQueryFinishedListener)

                    // 查询已购买的且未被消耗的商品
                    // 恢复购买
                    .setOnQueryUnConsumeOrderListener(onQueryUnConsumeOrderListener)

                    .setOnPurchaseFinishedListener(onPurchaseFinishedListener)

                    // 内购消耗回调
                    .setOnConsumeFinishedListener(onConsumeFinishedListener)

                    // 查询历史订阅回调
                    .setOnQueryHistoryQurchaseListener(onQueryHistoryQurchaseListener)

                    .setOnQueryPurchasesAsyncListener(onQueryPurchasesAsyncListener)

                    // 正式构建
                    .build(context);
        } catch (Exception e) {
        }

    }

    /**
     * Routes by list membership: either in-app list uses purchaseInApp and the subscription list
     * uses purchaseSubs; each rejection sends event 1537 with an empty payload.
     */
    public void buyItem(Activity activity, String productID) {
        LogUtils.getInstance().Log_IAP(" 购买或订阅, productID = " + productID);
        if (ParseUtils.isBlankString(productID)) {
            LogUtils.getInstance().Log_IAP(" 内购失败 = productID为空 ");
            EventSystem.getInstance().onReceiveEvent(1537, "");
            return;
        }
        if (mInApp == null || mInAppUnConsume == null || mSubscription == null) {
            LogUtils.getInstance().Log_IAP(" 内购失败 = 未进行初始化 ");
            EventSystem.getInstance().onReceiveEvent(1537, "");
            return;
        }

        // Matching is exact and case-sensitive here, while consumeIAP compares ignoring case.
        if (mInApp.contains(productID) || mInAppUnConsume.contains(productID)) {
            GoogleBillingUtil.getInstance().purchaseInApp(activity, productID);
        } else if (mSubscription.contains(productID)) {
            GoogleBillingUtil.getInstance().purchaseSubs(activity, productID);
        } else {
            LogUtils.getInstance().Log_IAP(" 内购失败 = 找不到该内购项 = " + productID);
            EventSystem.getInstance().onReceiveEvent(1537, "");
        }

    }


    /**
     * Replaces any earlier callback; results arrive asynchronously through the purchase-query
     * listeners.
     */
    public void restore(OnRestore callBack) {
        mOnRestore = callBack;
        queryPurchases();
    }

    /**
     * Both queries report back to onQueryPurchasesAsyncListener, which consumes leftovers and
     * reports subscriptions as a side effect.
     */
    public void queryPurchases() {
        GoogleBillingUtil.getInstance().queryPurchasesInApp();
        GoogleBillingUtil.getInstance().queryPurchasesSubs();
    }

    // 返回商品对应的货币代码
    public String getBuyPrice(String productId) {
        // Returns a currency code, not a price, and "" when the ID is empty or no details have
        // arrived yet.
        if (!TextUtils.isEmpty(productId) && mSkuDetails != null) {
            for (int a = 0; a < mSkuDetails.size(); a++) {
                // Matches when the requested ID contains a known product ID, so "gem_100" would
                // match a detail for "gem_10" if that one comes first.
                if (productId.contains(mSkuDetails.get(a).getProductId())) {
                    return mSkuDetails.get(a).getPriceCurrencyCode();
                }
            }
        }
        return "";
    }


    public void setMmpCondition(Map<String, Object> mmpCondition) {
        mMmpCondition = mmpCondition;
    }
    /**
     * A null or empty condition map falls back to the overload without conditions.
     */
    private void verifyPurchase(int responseCode, Purchase purchase) {
        if (mMmpCondition != null && mMmpCondition.size() > 0) {
            VerifyPurchaseUtil.getInstance().verifyPurchase(responseCode, purchase, mMmpCondition);
        } else {
            VerifyPurchaseUtil.getInstance().verifyPurchase(responseCode, purchase);
        }
    }

    /**
     * 获取订阅的相关信息
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
        // 获取原始 JSON 字符串
        String originalJson = purchase.getOriginalJson();

        // 解析 JSON 字符串获取相关信息，这里以获取周期信息为例
        try {
            // Requires a "subscriptionPeriod" array in the purchase JSON; if it, "purchaseTime" or
            // "orderId" is missing, a JSONException is caught and printed and nothing is logged.
            JSONObject jsonObject = new JSONObject(originalJson);
            long purchaseTimeMillis = jsonObject.getLong("purchaseTime");
            String orderId = jsonObject.getString("orderId");
            JSONArray subscriptionPeriods = jsonObject.getJSONArray("subscriptionPeriod");
            if (subscriptionPeriods.length() > 0) {
                // Only the first period entry is read; an empty array is skipped silently.
                JSONObject subscriptionPeriod = subscriptionPeriods.getJSONObject(0);
                long expiryTimeMillis = subscriptionPeriod.getLong("expiryTimeMillis");
                int cycleCount = subscriptionPeriod.getInt("cycleCount");

                // 在这里处理获取到的周期信息和过期时间
                LogUtils.getInstance().Log_IAP("Subscription InfoCycle Count: " + cycleCount);
                LogUtils.getInstance().Log_IAP("Subscription InfoExpiry Time: " + new Date(expiryTimeMillis));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 只消耗消耗类商品，非消耗商品和订阅返回false
    private boolean consumeIAP(String sku, String purchaseToken){
        // Case-insensitive: an ID listed as "VIP" also blocks consumption of "vip"; any ID in
        // neither list, including unknown ones, is consumed.
        for (String s: mInAppUnConsume){
            if (sku.equalsIgnoreCase(s)){
                return false;
            }
        }

        for (String s: mSubscription){
            if (sku.equalsIgnoreCase(s)){
                return false;
            }
        }

        // The boolean result is ignored by every caller in this class.
        GoogleBillingUtil.getInstance().consumeAsync(purchaseToken);

        return true;
    }

    // 查询订阅有效期
    public void isValidSubscription(String sku, String token) {
        // A non-null result sends "state&&&productId&&&orderId&&&serverTime&&&expiry&&&" on event
        // 1540, with a trailing separator; a null result sends "false" and a failure sends "fail".
        VerifyPurchaseUtil.getInstance().isValidSubscription(sku, token, new GoogleBillingUtil.OnQuerySubValidListener() {
            @Override
            public void onQuerySubValidFinish(GooglePurchase mPurchase) {

                if (mPurchase != null) {
                    // 2 表示免费试用
                    if (mPurchase.getSubPaymentState() == 2) {
                        FirebaseMgr.getInstance().postEvent("tgame_sub_try");
                    }

                    LogUtils.getInstance().Log_IAP("[onQuerySubValidFinish] 查询订阅有效期成功 sbuSKU: " + mPurchase.getProductId() + "; isValidSub: " + mPurchase.isValidSub() + "; isAutoRenewing: " + mPurchase.isAutoRenewing() + "; ServerTimeMillis: " + mPurchase.getServerTimeMillis() + "; ExpiryTimeMillis: " + mPurchase.getExpiryTimeMillis() + "; subPaymentState: " + mPurchase.getSubPaymentState() + "; isValidSub: " + mPurchase.isValidSub());

                    String out = mPurchase.getSubPaymentState()+ "&&&" + mPurchase.getProductId() + "&&&" + mPurchase.getOrderId() + "&&&" + mPurchase.getServerTimeMillis() + "&&&" +
                            mPurchase.getExpiryTimeMillis() + "&&&";
                    EventSystem.getInstance().onReceiveEvent(1540, out);

                    double price = ParseUtils.parseDouble(mPurchase.getPrice(),0d);


                } else {
                    LogUtils.getInstance().Log_IAP(" 查询已订阅的服务的有效期，成功 但为null");
                    EventSystem.getInstance().onReceiveEvent(1540, "false");
                }
            }

            @Override
            public void onQuerySubValidFail(String s, int i, String s1) {
                LogUtils.getInstance().Log_IAP(" 查询已订阅的服务的有效期，失败 s：" + s + " i： " + i + " s1： " + s1);
                EventSystem.getInstance().onReceiveEvent(1540, "fail");
            }
        });
    }

    // 查询历史订阅
    public void queryHistorySubs() {
        GoogleBillingUtil.getInstance().queryHistorySubs();
    }

    // 查询已有的订阅
    public void queryInventorySubs() {
        // Not called within this class; setup uses queryPurchases and queryHistorySubs instead.
        GoogleBillingUtil.getInstance().queryInventorySubs();
    }

    /**
     * Empty; purchase results reach this class through the listeners registered in init, not
     * through this hook.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onResume() {

    }
}
