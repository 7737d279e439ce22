/*
 * Sends store purchases to the verification server and asks it for a subscription's state,
 * delivering every result on the main thread. The singleton is set up by chaining
 * setMaxVerifyTime, setOnVerifyPurchaseListener and build, and build must run before either
 * request because both use the stored context. verifyPurchase records the order in OrderDbAdapter
 * and posts it through post, which retries failed requests up to maxVerifyTime attempts. The
 * stored order is updated only on success. Both requests go through request, which turns OkHttp's
 * outcome into an Answer: either a parsed JSON object or a failure code.
 */
package com.ralvodex.sdk.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.db.OrderDbAdapter;
import com.ralvodex.sdk.purchase.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//向验证服务器验证内购和查询订阅
public class VerifyPurchaseUtil {
    private static final String TAG = "SDK_YiFans_Verify";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int code, GooglePurchase purchase);
    }

    private static VerifyPurchaseUtil instance;

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null)
            instance = new VerifyPurchaseUtil();
        return instance;
    }

    /**
     * One client is shared by every request, so its connection pool and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Counts total attempts, the first included: with 3, a failing order is posted three times
     * before the listener hears the error, and 1 or less means no retry.
     */
    private int maxVerifyTime = 3;
    private OnVerifyPurchaseListener onVerifyPurchaseListener;
    /**
     * The application context, so the singleton holds no Activity.
     */
    private Context context;

    private static String url(String path) {
        // When the system property purchase.verify.url is set, it replaces the built-in base; the
        // path, such as "/verify" or "/subscription", is appended.
        return System.getProperty("purchase.verify.url", "https://verify.ralvodex.example/purchase") + path;
    }

    private static void onMain(Runnable r) {
        // OkHttp calls back on its own threads; posting to the main looper lets listeners touch
        // the UI.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int times) {
        maxVerifyTime = times;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener l) {
        onVerifyPurchaseListener = l;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        verifyPurchase(responseCode, purchase, null);
    }

    //验证内购，附带游戏的内购条件
    public void verifyPurchase(int responseCode, Purchase purchase, Map<String, Object> conditions) {
        GooglePurchase order = new GooglePurchase(purchase, responseCode);
        if (conditions != null)
            order.mmpCondition = new JSONObject(conditions).toString();
        OrderDbAdapter db = OrderDbAdapter.getInstance(context);
        // The order is saved once per order id, with its local time; verifying the same order
        // again leaves the stored row as it was.
        if (!db.hasOrder(order.orderId))
            db.saveVerifyOrder(order.orderId, order.localTime, order);
        JSONObject body = new JSONObject();
        try {
            // putOpt leaves out a missing currency or condition instead of writing a null.
            body.put("packageName", order.packageName).put("productId", order.productId)
                    .put("purchaseToken", order.purchaseToken).put("orderId", order.orderId)
                    .put("skuType", order.skuType).put("purchaseTime", order.purchaseTime)
                    .put("autoRenewing", order.autoRenewing).put("priceAmountMicros", order.priceAmountMicros)
                    .putOpt("priceCurrencyCode", order.priceCurrencyCode).putOpt("mmpCondition", order.mmpCondition);
        } catch (JSONException e) {
            // A failed put still sends whatever fields were added before it.
            LogUtil.logError(TAG, "verify body: " + e.getMessage());
        }
        post(order, body.toString(), 1);
    }

    private void post(GooglePurchase order, String body, int attempt) {
        LogUtil.log(TAG, "verify " + order.orderId + ", attempt " + attempt);
        request("/verify", body, new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                // A missing code reads as -1 and counts as a refusal, as does any nonzero code.
                int code = answer.optInt("code", -1);
                order.notes = answer.optString("msg");
                order.resultTime = System.currentTimeMillis();
                LogUtil.log(TAG, "verify " + order.orderId + ": " + code + " " + order.notes);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // A refusal sets state 2 and is not retried; the stored order keeps its
                        // earlier status.
                        if (code != 0) {
                            order.state = 2;
                            if (onVerifyPurchaseListener != null)
                                onVerifyPurchaseListener.onVerifyError(code, order);
                            return;
                        }
                        order.state = 1;
                        // Only a verified order is written back to the database, and this happens
                        // before the listener hears of it.
                        OrderDbAdapter.getInstance(context).updateVerifyStatus(order.orderId, order);
                        if (onVerifyPurchaseListener != null)
                            onVerifyPurchaseListener.onVerifyFinish(order);
                    }
                });
            }

            @Override
            void onFail(int code, String msg) {
                LogUtil.logError(TAG, "verify " + order.orderId + " failed: " + code + " " + msg);
                // Retries go out at once, with no delay, and only for failures reported by
                // request. For example, with maxVerifyTime 3, failures on attempts 1 and 2 post
                // again, and the third failure reaches the listener with state still 0.
                if (attempt < maxVerifyTime) {
                    post(order, body, attempt + 1);
                    return;
                }
                order.notes = msg;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (onVerifyPurchaseListener != null)
                            onVerifyPurchaseListener.onVerifyError(code, order);
                    }
                });
            }
        });
    }

    //向服务器查询订阅状态
    public void isValidSubscription(String sku, String purchaseToken, GoogleBillingUtil.OnQuerySubValidListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", context.getPackageName()).put("productId", sku).put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            LogUtil.logError(TAG, "subscription body: " + e.getMessage());
        }
        request("/subscription", body.toString(), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                // A nonzero or missing code leaves sub null, so the listener gets null rather than
                // a failure.
                GooglePurchase sub = null;
                if (answer.optInt("code", -1) == 0) {
                    sub = new GooglePurchase();
                    sub.productId = sku;
                    sub.purchaseToken = purchaseToken;
                    sub.skuType = ProductType.SUBS;
                    sub.orderId = answer.optString("orderId");
                    sub.startTimeMillis = answer.optLong("startTimeMillis");
                    sub.expiryTimeMillis = answer.optLong("expiryTimeMillis");
                    sub.serverTimeMillis = answer.optLong("serverTimeMillis");
                    sub.subPaymentState = answer.optInt("paymentState");
                    sub.autoRenewing = answer.optBoolean("autoRenewing");
                    // Valid means the expiry lies after the server's own clock, not the device's:
                    // an expiry of 2000 against a server time of 1500 gives true.
                    sub.validSub = sub.expiryTimeMillis > sub.serverTimeMillis;
                    sub.setPrice(answer.optLong("priceAmountMicros"), answer.optString("priceCurrencyCode"));
                }
                // An effectively final copy, because the Runnable below cannot read the reassigned
                // sub.
                GooglePurchase result = sub;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuerySubValidFinish(result);
                    }
                });
            }

            @Override
            void onFail(int code, String msg) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuerySubValidFail(sku, code, msg);
                    }
                });
            }
        });
    }

    //服务器的应答，连不上时code为-1
    private abstract static class Answer {
        /**
         * Called for a 2xx answer whose body parses as a JSON object.
         */
        abstract void onAnswer(JSONObject answer);

        /**
         * Called with the HTTP status and body text for a non-2xx answer. Called with -1 and the
         * exception message when the call fails or the body can't be read or parsed.
         */
        abstract void onFail(int code, String msg);
    }

    private void request(String path, String body, Answer answer) {
        Request request = new Request.Builder().url(url(path)).post(RequestBody.create(JSON, body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.onFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the error ones.
                try (Response r = response) {
                    String text = r.body().string();
                    if (!r.isSuccessful())
                        answer.onFail(r.code(), text);
                    else
                        answer.onAnswer(new JSONObject(text));
                } catch (IOException | JSONException e) {
                    answer.onFail(-1, e.getMessage());
                }
            }
        });
    }
}
