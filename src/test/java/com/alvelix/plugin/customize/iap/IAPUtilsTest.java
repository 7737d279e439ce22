/*
 * Tests the in-app purchase helper end to end on Robolectric: a local server answers the
 * verification calls, and a fake billing client holds per-product prices and an approve switch.
 * Every answer the helper sends through the event system is recorded as "id,text". The next method
 * waits for one answer by id and consumes it, so each assertion checks one answer. Tests call init
 * first, and it installs com.google.android.gms before the helper is initialised. Buys, restore
 * and the verification request body are then checked through these answers.
 */
package com.alvelix.plugin.customize.iap;

import static org.junit.Assert.*;

import android.app.Activity;
import com.alvelix.plugin.Game;
import com.alvelix.plugin.system.EventSystem;
import com.android.billingclient.api.BillingClient;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class IAPUtilsTest {
    /**
     * Filled by the listener added in setUp; next removes each entry it returns, so an answer is
     * read at most once.
     */
    final List<String> got = new ArrayList<>();
    /**
     * A singleton, so the same helper carries over from one test method to the next.
     */
    final IAPUtils iap = IAPUtils.getInstance();
    LocalServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Called before any purchase code runs.
        server.pointProperties();
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        // The store package is installed before the activity is built; every test here starts from
        // it.
        Game.install("com.android.vending");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Prices are in micros, so 990000 is 0.99 in the given currency; gemU costs 1.99 USD and
        // vip 4.99 EUR.
        BillingClient.setPrice(activity, "gem", 990000, "USD");
        BillingClient.setPrice(activity, "gemU", 1990000, "USD");
        BillingClient.setPrice(activity, "vip", 4990000, "EUR");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next answer with this id; runs the main looper, 5 s at most. */
    String next(int id) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit; each round idles the main looper first so posted
        // callbacks can deliver their answers.
        for (int n = 0; n < 250; n++, Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // The first entry with this id is removed and the text after its first comma is
            // returned, so "1537,canceled" yields "canceled".
            for (String e : got)
                if (e.startsWith(id + ",") && got.remove(e))
                    return e.substring(e.indexOf(',') + 1);
        }
        throw new AssertionError("no " + id);
    }

    void init(String items) throws Exception {
        Game.install("com.google.android.gms");
        iap.init(activity, items);
        // A finished init answers 276 with empty text; waiting here keeps later buys from racing
        // the setup.
        assertEquals("", next(276));
    }

    @Test
    public void billingNeedsPlayServicesAndUnpaidOrUnknownBuysFail() throws Exception {
        BillingClient.setPrice(activity, "coin", 990000, "USD");
        // Here init runs before com.google.android.gms is installed, so the buy below answers 1537
        // with empty text.
        iap.init(activity, "coin|inApp");
        iap.buyItem(activity, "coin");
        assertEquals("", next(1537));
        init("coin|inApp");
        iap.buyItem(activity, "coin");
        // Purchases are not approved in this test, so the billing flow ends as canceled.
        assertEquals("canceled", next(1537));
        iap.buyItem(activity, "");
        // An empty id and an id the store does not list both answer 1537 with empty text, not
        // canceled.
        assertEquals("", next(1537));
        iap.buyItem(activity, "unsold");
        assertEquals("", next(1537));
    }

    @Test
    public void approvedBuysAreVerifiedConsumablesConsumedAndOwnedRestored() throws Exception {
        BillingClient.setApprove(activity, true);
        init("gem|inApp,gemU|inAppUnConsume,vip|subscription");
        // getBuyPrice returns the currency code set in setUp, and empty text for an id init did
        // not list.
        assertEquals("USD", iap.getBuyPrice("gem"));
        assertEquals("EUR", iap.getBuyPrice("vip"));
        assertEquals("", iap.getBuyPrice("none"));
        float[] prices = {0.99f, 1.99f, 4.99f};
        String[] skus = {"gem", "gemU", "vip"};
        for (int i = 0; i < 3; i++) {
            iap.buyItem(activity, skus[i]);
            assertEquals("true", next(1537));
            // The 279 text is "true", the id and the order id, joined by '%'; the order id is
            // "GPA." followed by digits.
            assertTrue(next(279).matches("true%" + skus[i] + "%GPA\\.\\d+"));
            // For gem (i = 0) the expected text is "IAP&", then 0.99f times 0.65f as Java prints
            // that float, then "&USD"; vip uses 4.99 and "&EUR".
            assertEquals("IAP&" + prices[i] * 0.65f + (i < 2 ? "&USD" : "&EUR"), next(289));
            // The 1540 answer is "false" for gem and gemU, and something else for the vip
            // subscription.
            assertEquals(i < 2, next(1540).equals("false"));
        }
        // gemU is inAppUnConsume and was bought above, so a second buy answers pending and its 279
        // text starts with false.
        iap.buyItem(activity, "gemU");
        assertEquals("pending", next(1537));
        assertTrue(next(279).startsWith("false%gemU%"));

        // The restore callback writes into the same list under 1538, so next can wait for it like
        // a plugin answer.
        iap.restore(l -> got.add("1538," + String.join("|", l)));
        // The first 1538 entry lists gemU, and a later one lists vip after the 276 answer.
        assertEquals("gemU", next(1538));
        assertEquals("vip", next(276));
        assertEquals("vip", next(1538));
        // The subscription answer has "&&&" between its fields: field 0 is "1", field 1 is the id,
        // and field 4 must be larger than field 3.
        String[] sub = next(1540).split("&&&");
        assertEquals("1 vip", sub[0] + " " + sub[1]);
        assertTrue(Long.parseLong(sub[4]) > Long.parseLong(sub[3]));
    }

    @Test
    public void purchaseConditionsTravelWithTheVerification() throws Exception {
        // A synchronized list, since the server handler may add to it off the test thread.
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        server.add("/spy/verify", (path, body) -> {
            bodies.add(body);
            return "{\"code\":0}";
        });
        // The verify URL is the /spy base, and the handler answers at /spy/verify, so requests go
        // to that base plus /verify.
        System.setProperty("purchase.verify.url", server.url("/spy"));
        BillingClient.setApprove(activity, true);
        init("gem|inApp");
        iap.setMmpCondition(new HashMap<>(Map.of("level", 3)));
        iap.buyItem(activity, "gem");
        assertTrue(next(279).startsWith("true%gem%"));
        // The condition is cleared only after the verification answer, so the body shows the value
        // sent with this purchase.
        iap.setMmpCondition(null);
        next(1540);
        // mmpCondition travels as a JSON string inside the body, not as a nested object.
        assertEquals("{\"level\":3}", new JSONObject(bodies.get(0)).getString("mmpCondition"));
    }
}
