/*
 * Tests the billing wrapper against the fake billing client. Rec.store installs the store package
 * and sets prices, and Rec.build configures the wrapper singleton and wires every listener to a
 * recording proxy. Each test then waits for named listener calls with Rec.arg, in the order the
 * wrapper makes them. The tests cover setup and product queries, failures without the store,
 * canceled and approved buys, consuming, and querying unconsumed orders, purchases and history.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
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
        // Only gem1 and vip1 are priced; unsold1 is asked for but never priced.
        Rec.store("gem1", "vip1");
        rec.build(new String[]{"gem1", "unsold1"}, "vip1");
        rec.arg("onSetupSuccess", 0);
        List<GoogleDetails> inApp = rec.arg("onQuerySuccess", 2);
        // Products without a price are left out, so only gem1 comes back.
        assertEquals(1, inApp.size());
        assertEquals("USD 0.99", inApp.get(0).getFormattedPrice());
        // The second onQuerySuccess carries the subscription list: vip1 at 4990000 micros.
        assertEquals(4990000, rec.<List<GoogleDetails>>arg("onQuerySuccess", 2).get(0).getPriceAmountMicros());
        // A fresh store has no unconsumed orders.
        assertEquals(List.of(), rec.arg("onQueryUnConsumeSuccess", 2));
    }

    @Test
    public void withoutPlayStoreSetupFailsAndNothingRuns() throws Exception {
        GoogleBillingUtil util = rec.build(new String[]{"gem2"}, "vip2");
        // Without store setup, the setup failure gets code 3.
        assertEquals(3, (int) rec.arg("onSetupFail", 1));
        util.purchaseInApp(new Activity(), "gem2");
        assertEquals("billing not ready", rec.arg("onPurchaseError", 1));
        util.consumeAsync("t");
        // Consuming before setup fails with -1.
        assertEquals(-1, (int) rec.arg("onConsumeFail", 1));
    }

    @Test
    public void unpaidPurchaseEndsCanceled() throws Exception {
        Activity activity = Rec.store("gem3", "vip3");
        GoogleBillingUtil util = rec.build(new String[]{"gem3"}, "vip3");
        // Waiting for the unconsumed-order query makes sure setup is complete before buying.
        rec.arg("onQueryUnConsumeSuccess", 0);
        util.purchaseInApp(activity, "gem3");
        rec.arg("onPurchaseCanceled", 0);
        // A product known only as in-app cannot be bought as a subscription.
        util.purchaseSubs(activity, "gem3");
        assertEquals("no subs product gem3", rec.arg("onPurchaseError", 1));
    }

    @Test
    public void approvedPurchaseCompletesAndIsConsumedOnce() throws Exception {
        Activity activity = Rec.store("gem4", "vip4");
        BillingClient.setApprove(activity, true);
        GoogleBillingUtil util = rec.build(new String[]{"gem4"}, "vip4");
        rec.arg("onQueryUnConsumeSuccess", 0);
        util.purchaseInApp(activity, "gem4");
        // The Purchase is the second listener argument.
        Purchase p = rec.arg("onPurchaseCompleted", 2);
        util.purchaseInApp(activity, "gem4");
        // Buying an unconsumed product again reports pending with code 7.
        assertEquals(7, (int) rec.arg("onPurchasePending", 1));
        util.consumeAsync(p.getPurchaseToken());
        assertEquals(p.getPurchaseToken(), rec.arg("onConsumeSuccess", 1));
        // A token already consumed goes to onRepeatConsume, and a token never issued fails with 8.
        util.consumeAsync(p.getPurchaseToken());
        rec.arg("onRepeatConsume", 0);
        util.consumeAsync("unknown");
        assertEquals(8, (int) rec.arg("onConsumeFail", 1));
        util.queryPurchasesInApp();
        // Once consumed, the in-app purchase no longer shows up in the query.
        assertEquals(List.of(), rec.arg("onQueryPurchasesAsyncCallback", 2));
    }

    @Test
    public void unconsumedOrdersPurchasesAndHistoryAreQueried() throws Exception {
        Activity activity = Rec.store("gem5", "vip5");
        BillingClient.setApprove(activity, true);
        GoogleBillingUtil util = rec.build(new String[]{"gem5"}, "vip5");
        rec.arg("onQueryUnConsumeSuccess", 0);
        util.purchaseInApp(activity, "gem5");
        Purchase gem = rec.arg("onPurchaseCompleted", 2);
        util.purchaseSubs(activity, "vip5");
        Purchase vip = rec.arg("onPurchaseCompleted", 2);
        // Marks the subscription order as purchased.
        util.updateStatus(vip.getOrderId(), Purchase.PurchaseState.PURCHASED);

        // Building again runs setup again, and the gem order left unconsumed comes back.
        rec.build(new String[]{"gem5"}, "vip5");
        GooglePurchase order = rec.<List<GooglePurchase>>arg("onQueryUnConsumeSuccess", 2).get(0);
        assertEquals(gem.getOrderId(), order.getOrderId());
        // The order's price is the 990000 micros given as a decimal, "0.99".
        assertEquals("0.99", order.getPrice());
        util.queryPurchasesSubs();
        assertTrue(rec.<List<Purchase>>arg("onQueryPurchasesAsyncCallback", 2).get(0).isAcknowledged());
        util.queryHistorySubs();
        // History responses carry the list as the third argument.
        assertEquals(vip.getOrderId(), rec.<List<Purchase>>arg("onPurchaseHistoryResponse", 3).get(0).getOrderId());
    }
}
