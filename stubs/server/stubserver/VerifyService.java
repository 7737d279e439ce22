// Stand-in for the purchase-verification server: verifies each purchase token once (a token sent again
// is refused) and answers a subscription's state from the verified purchase of its token: bought at
// purchaseTime, a month a period, renewed while auto-renewing; paid, or a free trial when its price is 0.
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VerifyService {
    static final long MONTH = 30L * 24 * 60 * 60 * 1000;
    private final Map<String, JSONObject> verified = new ConcurrentHashMap<>();

    VerifyService(LocalServer server) {
        server.add("/purchase/verify", (path, body) -> verify(new JSONObject(body)));
        server.add("/purchase/subscription", (path, body) -> subscription(new JSONObject(body)));
    }

    private static String answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private String verify(JSONObject purchase) throws Exception {
        String token = purchase.optString("purchaseToken");
        if (token.isEmpty() || purchase.optString("orderId").isEmpty())
            return answer(2, "no purchase token or order id");
        if (verified.putIfAbsent(token, purchase) != null)
            return answer(1, "purchase token already verified");
        return answer(0, "verified");
    }

    private String subscription(JSONObject query) throws Exception {
        JSONObject p = verified.get(query.optString("purchaseToken"));
        if (p == null || !"subs".equals(p.optString("skuType")) || !p.optString("productId").equals(query.optString("productId")))
            return answer(3, "no such subscription");
        long now = System.currentTimeMillis();
        long start = p.optLong("purchaseTime");
        long periods = p.optBoolean("autoRenewing") ? (now - start) / MONTH + 1 : 1;
        return new JSONObject().put("code", 0).put("orderId", p.optString("orderId"))
                .put("startTimeMillis", start).put("expiryTimeMillis", start + periods * MONTH)
                .put("serverTimeMillis", now).put("autoRenewing", p.optBoolean("autoRenewing"))
                .put("paymentState", p.optLong("priceAmountMicros") == 0 ? 2 : 1)
                .put("priceAmountMicros", p.optLong("priceAmountMicros"))
                .put("priceCurrencyCode", p.optString("priceCurrencyCode")).toString();
    }
}
