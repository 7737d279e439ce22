/*
 * Tests purchase verification with a local HTTP server. setUp builds billing through Rec with an
 * approved store and waits for setup. It then builds the verifier with 3 tries and a recording
 * listener. Each test buys or makes a Purchase, verifies it and reads the outcome from listener
 * calls. It also reads the orders kept by OrderDbAdapter, and checks subscription validity for
 * purchased, old and unknown tokens.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GoogleBillingUtil.OnQuerySubValidListener;
import com.ralvodex.sdk.purchase.db.OrderDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerifyPurchaseUtilTest {
    private final Rec rec = new Rec();
    private final VerifyPurchaseUtil verify = VerifyPurchaseUtil.getInstance();
    private LocalServer server;
    private Activity activity;
    private GoogleBillingUtil billing;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        activity = Rec.store("gem6", "vip6");
        BillingClient.setApprove(activity, true);
        billing = rec.build(new String[]{"gem6"}, "vip6");
        // Setup must finish before the verifier is built and tests buy.
        rec.arg("onQueryUnConsumeSuccess", 0);
        verify.setMaxVerifyTime(3).setOnVerifyPurchaseListener(rec.as(VerifyPurchaseUtil.OnVerifyPurchaseListener.class))
                .build(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts stored orders whose listed text has the order id plus a space and contains the given
     * status text.
     */
    private static long rows(String orderId, String status) {
        return OrderDbAdapter.getInstance(null).listOrders().stream()
                .filter(o -> o.contains(orderId + " ") && o.contains(status)).count();
    }

    @Test
    public void boughtOrderIsSavedOnceVerifiedAndMarked() throws Exception {
        billing.purchaseInApp(activity, "gem6");
        Purchase p = rec.arg("onPurchaseCompleted", 2);
        // The condition map is sent with the verification and comes back on the verified order as
        // JSON.
        verify.verifyPurchase(0, p, Map.of("level", 3));
        GooglePurchase order = rec.arg("onVerifyFinish", 1);
        assertEquals(990000, order.getPriceAmountMicros());
        assertEquals("{\"level\":3}", order.getMmpCondition());
        // The saved order's text holds the verified status string.
        assertEquals(1, rows(p.getOrderId(), "验证状态 1【已验证】：1 验证结果：1"));
        verify.verifyPurchase(0, p);
        // Verifying the same purchase again fails with code 1 and stores no second row.
        assertEquals(1, (int) rec.arg("onVerifyError", 1));
        // The empty status text matches every row of the order, so this counts all its rows.
        assertEquals(1, rows(p.getOrderId(), ""));
    }

    @Test
    public void failingVerificationIsRetriedUpToTheMaximumThenReported() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server.add("/down/verify", (path, body) -> {
            // The handler fails on each call and counts how many verification requests arrive.
            throw new Exception("down " + tries.incrementAndGet());
        });
        System.setProperty("purchase.verify.url", server.url("/down"));
        // With 2 as the maximum, the failing request is tried twice.
        verify.setMaxVerifyTime(2).verifyPurchase(0, new Purchase("{\"orderId\":\"GPA.down\",\"purchaseToken\":\"t\"}", ""));
        // After the last try the listener gets 500.
        assertEquals(500, (int) rec.arg("onVerifyError", 1));
        assertEquals(2, tries.get());
        // The order is still saved, with the same status prefix followed by 0 where a verified
        // order has 1.
        assertEquals(1, rows("GPA.down", "验证状态 1【已验证】：0"));
    }

    @Test
    public void subscriptionStateComesFromTheVerifiedPurchase() throws Exception {
        // A recording proxy from the same Rec, so its calls are read with rec.arg.
        OnQuerySubValidListener valid = rec.as(OnQuerySubValidListener.class);
        billing.purchaseSubs(activity, "vip6");
        Purchase p = rec.arg("onPurchaseCompleted", 2);
        verify.verifyPurchase(0, p);
        rec.arg("onVerifyFinish", 0);
        verify.isValidSubscription("vip6", p.getPurchaseToken(), valid);
        assertTrue(rec.<GooglePurchase>arg("onQuerySubValidFinish", 1).isValidSub());

        // The purchase time is 40 days back (40 × 86400000 ms).
        long old = System.currentTimeMillis() - 40L * 86400000;
        verify.verifyPurchase(0, new Purchase("{\"orderId\":\"GPA.old\",\"productId\":\"vip6\",\"purchaseToken\":\"old\",\"purchaseTime\":" + old + "}", ""));
        rec.arg("onVerifyFinish", 0);
        verify.isValidSubscription("vip6", "old", valid);
        // The old subscription is not valid any more.
        assertFalse(rec.<GooglePurchase>arg("onQuerySubValidFinish", 1).isValidSub());
        verify.isValidSubscription("vip6", "unknown", valid);
        // A token never verified yields a null purchase.
        assertNull(rec.arg("onQuerySubValidFinish", 1));
        System.setProperty("purchase.verify.url", server.url("/none"));
        verify.isValidSubscription("vip6", "old", valid);
        // The /none base has no handler, so the query fails with 404.
        assertEquals(404, (int) rec.arg("onQuerySubValidFail", 2));
    }
}
