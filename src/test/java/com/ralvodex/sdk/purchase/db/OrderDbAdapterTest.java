/*
 * Runs the order database through one round trip on a Robolectric application: three orders are
 * saved with rising times and the first is marked verified, then the earliest-unverified lookup,
 * hasOrder and the text listing are checked against that state.
 */
package com.ralvodex.sdk.purchase.db;

import static org.junit.Assert.*;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GooglePurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderDbAdapterTest {
    @Test
    public void listsOrdersAndFindsTheEarliestUnverified() throws Exception {
        OrderDbAdapter db = OrderDbAdapter.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {
            GooglePurchase order = new GooglePurchase(new Purchase("{\"orderId\":\"db." + i + "\",\"productId\":\"gem\"}", ""), 0);
            // The times are 1000, 2000 and 3000; with db.1 verified, the earliest order left
            // unverified is db.2, which the first assertion expects.
            db.saveVerifyOrder("db." + i, i * 1000, order);
            if (i == 1)
                db.updateVerifyStatus("db.1", order);
        }
        assertEquals("db.2", db.findEarliestFailedOrder().getString("__orderid"));
        assertTrue(db.hasOrder("db.3"));
        assertFalse(db.hasOrder("db.4"));
        List<String> orders = db.listOrders();
        // listOrders gives one line of text per order, so db.1's line must carry the verified
        // status set by updateVerifyStatus.
        assertTrue(orders.stream().anyMatch(o -> o.contains("订单:db.1 ") && o.contains("验证状态 1【已验证】：1")));
        assertTrue(orders.stream().anyMatch(o -> o.contains("sku:gem 当前单位：0 订单:db.3 ")));
    }
}
