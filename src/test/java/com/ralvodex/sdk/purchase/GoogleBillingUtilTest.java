package com.ralvodex.sdk.purchase;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleBillingUtilTest {
    private final Rec rec = new Rec();

    @Test
    public void setupQueriesProductDetailsOfBothLists() throws Exception {
        Rec.store("gem1", "vip1");
        rec.build(new String[]{"gem1", "unsold1"}, "vip1");
        rec.await("onSetupSuccess");
        List<?> inApp = (List<?>) rec.await("onQuerySuccess")[2];
        GoogleDetails gem = (GoogleDetails) inApp.get(0);
        assertEquals(1, inApp.size());
        assertEquals("USD 0.99", gem.getFormattedPrice());
        GoogleDetails vip = (GoogleDetails) ((List<?>) rec.await("onQuerySuccess")[2]).get(0);
        assertEquals("subs", vip.getType());
        assertEquals(4990000, vip.getPriceAmountMicros());
        assertEquals("EUR", vip.getPriceCurrencyCode());
        assertEquals(List.of(), rec.await("onQueryUnConsumeSuccess")[2]);
    }

    @Test
    public void withoutPlayStoreSetupFailsAndNothingRuns() throws Exception {
        GoogleBillingUtil util = rec.build(new String[]{"gem2"}, "vip2");
        assertEquals(3, rec.await("onSetupFail")[1]);
        util.purchaseInApp(new Activity(), "gem2");
        assertEquals("billing not ready", rec.await("onPurchaseError")[1]);
        util.queryInventorySubs();
        rec.await("onQueryError");
        util.consumeAsync("t");
        assertEquals(-1, rec.await("onConsumeFail")[1]);
    }

    @Test
    public void unpaidPurchaseEndsCanceledAndUnsoldProductsCannotBeBought() throws Exception {
        Activity activity = Rec.store("gem3", "vip3");
        GoogleBillingUtil util = rec.build(new String[]{"gem3"}, "vip3");
        rec.await("onQuerySuccess");
        util.purchaseInApp(activity, "gem3");
        rec.await("onPurchaseCanceled");
        util.purchaseSubs(activity, "gem3");
        assertEquals("no subs product gem3", rec.await("onPurchaseError")[1]);
        util.purchaseInApp(activity, "unsold3");
        rec.await("onPurchaseError");
    }

    @Test
    public void approvedPurchaseCompletesAndIsConsumedOnce() throws Exception {
        Activity activity = Rec.store("gem4", "vip4");
        com.android.billingclient.api.BillingClient.setApprove(true);
        GoogleBillingUtil util = rec.build(new String[]{"gem4"}, "vip4");
        rec.await("onQuerySuccess");
        util.purchaseInApp(activity, "gem4");
        Object[] done = rec.await("onPurchaseCompleted");
        Purchase p = (Purchase) done[2];
        assertEquals(0, done[1]);
        assertEquals(List.of("gem4"), p.getProducts());
        assertTrue(p.getOrderId().startsWith("GPA."));
        util.purchaseInApp(activity, "gem4");
        Object[] owned = rec.await("onPurchasePending");
        assertEquals(7, owned[1]);
        assertEquals(p.getPurchaseToken(), ((Purchase) owned[2]).getPurchaseToken());
        util.consumeAsync(p.getPurchaseToken());
        assertEquals(p.getPurchaseToken(), rec.await("onConsumeSuccess")[1]);
        util.consumeAsync(p.getPurchaseToken());
        rec.await("onRepeatConsume");
        util.consumeAsync("unknown");
        assertEquals(8, rec.await("onConsumeFail")[1]);
        util.queryPurchasesInApp();
        assertEquals(List.of(), rec.await("onQueryPurchasesAsyncCallback")[2]);
    }

    @Test
    public void unconsumedOrdersPurchasesAndHistoryAreQueried() throws Exception {
        Activity activity = Rec.store("gem5", "vip5");
        com.android.billingclient.api.BillingClient.setApprove(true);
        GoogleBillingUtil util = rec.build(new String[]{"gem5"}, "vip5");
        rec.await("onQueryUnConsumeSuccess");
        util.purchaseInApp(activity, "gem5");
        String gemOrder = ((Purchase) rec.await("onPurchaseCompleted")[2]).getOrderId();
        util.purchaseSubs(activity, "vip5");
        Purchase vip = (Purchase) rec.await("onPurchaseCompleted")[2];
        assertFalse(vip.isAcknowledged());
        util.updateStatus(vip.getOrderId(), Purchase.PurchaseState.PURCHASED);

        rec.build(new String[]{"gem5"}, "vip5");
        GooglePurchase gem = (GooglePurchase) ((List<?>) rec.await("onQueryUnConsumeSuccess")[2]).get(0);
        assertEquals(gemOrder, gem.getOrderId());
        assertEquals("0.99", gem.getPrice());
        util.queryPurchasesSubs();
        Object[] subs = rec.await("onQueryPurchasesAsyncCallback");
        assertEquals("subs", subs[1]);
        assertTrue(((Purchase) ((List<?>) subs[2]).get(0)).isAcknowledged());
        util.queryHistorySubs();
        Object[] history = rec.await("onPurchaseHistoryResponse");
        assertEquals(vip.getOrderId(), ((Purchase) ((List<?>) history[3]).get(0)).getOrderId());
    }
}
