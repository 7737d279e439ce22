package com.ralvodex.sdk.purchase;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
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
    private LocalServer server;
    private Activity activity;
    private GoogleBillingUtil billing;
    private final VerifyPurchaseUtil verify = VerifyPurchaseUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        activity = Rec.store("gem6", "vip6");
        BillingClient.setApprove(true);
        billing = rec.build(new String[]{"gem6"}, "vip6");
        rec.await("onQueryUnConsumeSuccess");
        verify.setMaxVerifyTime(3).setOnVerifyPurchaseListener(rec.as(VerifyPurchaseUtil.OnVerifyPurchaseListener.class))
                .build(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long rows(String orderId, String status) {
        return OrderDbAdapter.getInstance(null).listOrders().stream()
                .filter(o -> o.contains(orderId + " ") && o.contains(status)).count();
    }

    private Purchase made(String orderId, long time, boolean renewing) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"vip6\",\"purchaseToken\":\"t-" + orderId
                + "\",\"purchaseTime\":" + time + ",\"autoRenewing\":" + renewing + "}", "");
    }

    @Test
    public void boughtOrderIsSavedOnceVerifiedAndMarked() throws Exception {
        billing.purchaseInApp(activity, "gem6");
        Purchase p = (Purchase) rec.await("onPurchaseCompleted")[2];
        verify.verifyPurchase(0, p, Map.of("level", 3));
        GooglePurchase order = (GooglePurchase) rec.await("onVerifyFinish")[1];
        assertEquals(p.getOrderId(), order.getOrderId());
        assertEquals(990000, order.getPriceAmountMicros());
        assertEquals("{\"level\":3}", order.getMmpCondition());
        assertEquals(1, rows(p.getOrderId(), "验证状态 1【已验证】：1 验证结果：1"));

        verify.verifyPurchase(0, p);
        Object[] refused = rec.await("onVerifyError");
        assertEquals(1, refused[1]);
        assertEquals(2, ((GooglePurchase) refused[2]).getState());
        assertEquals(1, rows(p.getOrderId(), ""));
    }

    @Test
    public void failingVerificationIsRetriedUpToTheMaximumThenReported() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        server.add("/down/verify", (path, body) -> {
            throw new Exception("down " + tries.incrementAndGet());
        });
        System.setProperty("purchase.verify.url", server.url("/down"));
        verify.setMaxVerifyTime(2).verifyPurchase(0, made("GPA.down", 1, true));
        Object[] error = rec.await("onVerifyError");
        assertEquals(500, error[1]);
        assertEquals("down 2", ((GooglePurchase) error[2]).getNotes());
        assertEquals(2, tries.get());
        assertEquals(1, rows("GPA.down", "验证状态 1【已验证】：0"));
    }

    @Test
    public void subscriptionStateComesFromTheVerifiedPurchase() throws Exception {
        billing.purchaseSubs(activity, "vip6");
        Purchase p = (Purchase) rec.await("onPurchaseCompleted")[2];
        verify.verifyPurchase(0, p);
        rec.await("onVerifyFinish");
        GoogleBillingUtil.OnQuerySubValidListener valid = rec.as(GoogleBillingUtil.OnQuerySubValidListener.class);
        verify.isValidSubscription("vip6", p.getPurchaseToken(), valid);
        GooglePurchase sub = (GooglePurchase) rec.await("onQuerySubValidFinish")[1];
        assertTrue(sub.isValidSub());
        assertEquals(1, sub.getSubPaymentState());
        assertEquals(p.getOrderId(), sub.getOrderId());
        assertEquals(30L * 86400000, sub.getExpiryTimeMillis() - sub.getStartTimeMillis());

        long old = System.currentTimeMillis() - 40L * 86400000;
        for (boolean renewing : new boolean[]{false, true}) {
            Purchase lapsed = made("GPA.old" + renewing, old, renewing);
            verify.verifyPurchase(0, lapsed);
            rec.await("onVerifyFinish");
            verify.isValidSubscription("vip6", lapsed.getPurchaseToken(), valid);
            assertEquals(renewing, ((GooglePurchase) rec.await("onQuerySubValidFinish")[1]).isValidSub());
        }

        verify.isValidSubscription("vip6", "unknown", valid);
        assertNull(rec.await("onQuerySubValidFinish")[1]);
        System.setProperty("purchase.verify.url", server.url("/none"));
        verify.isValidSubscription("vip6", p.getPurchaseToken(), valid);
        assertEquals(404, rec.await("onQuerySubValidFail")[2]);
    }
}
