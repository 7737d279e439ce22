/*
 * Holds one purchase for the SDK. The public constructor copies the Play Billing Purchase and adds
 * the product type and price from GoogleBillingUtil. VerifyPurchaseUtil then sets the
 * package-private fields directly: the server's verdict, its message and, for a subscription
 * query, the dates and state the server returns. The getters only read these fields, so each value
 * is whatever the last writer set, and setPrice keeps the micros, the currency and a decimal text
 * in step.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.Purchase;

/**
 * A purchase as the SDK keeps it: the store's purchase, the product's price, the verification result
 * and, for a subscription, its state as the verification server reports it.
 */
public class GooglePurchase {
    String productId;
    String purchaseToken;
    String orderId;
    String packageName;
    String skuType;
    String priceCurrencyCode;
    String price;
    String notes;
    String requestToken;
    String mmpCondition;
    int purchaseState;
    int purchaseType;
    int subPaymentState;
    int consumptionState;
    /** 0 not verified yet, 1 verified by the server, 2 refused by the server */
    int state;
    int billingResponse;
    long purchaseTime;
    long expiryTimeMillis;
    long serverTimeMillis;
    long startTimeMillis;
    /**
     * Set when the object is created; VerifyPurchaseUtil stores it with the order as its save
     * time.
     */
    long localTime = System.currentTimeMillis();
    long priceAmountMicros;
    long resultTime;
    boolean autoRenewing;
    /**
     * Only the subscription query sets this, by comparing the expiry with the server's time.
     */
    boolean validSub;

    /**
     * Used by the subscription query, which sets each field itself; price and state stay zero or
     * null until set.
     */
    GooglePurchase() {
    }

    /** The store's purchase, with the price of its product when the product has been queried. */
    public GooglePurchase(Purchase purchase, int billingResponse) {
        this.billingResponse = billingResponse;
        // Only the first product id is kept, so a purchase of several products is recorded under
        // the first one; an empty product list would throw here.
        productId = purchase.getProducts().get(0);
        purchaseToken = purchase.getPurchaseToken();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        purchaseState = purchase.getPurchaseState();
        purchaseTime = purchase.getPurchaseTime();
        autoRenewing = purchase.isAutoRenewing();
        skuType = GoogleBillingUtil.getInstance().skuType(productId);
        GoogleDetails details = GoogleBillingUtil.getInstance().getDetails(productId);
        // Without queried details the price fields stay null and 0.
        if (details != null)
            setPrice(details.getPriceAmountMicros(), details.getPriceCurrencyCode());
    }

    void setPrice(long amountMicros, String currencyCode) {
        priceAmountMicros = amountMicros;
        priceCurrencyCode = currencyCode;
        // Micros are divided by one million as a double: 1990000 gives "1.99" and 5000000 gives
        // "5.0".
        price = String.valueOf(amountMicros / 1e6);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public String getNotes() {
        return notes;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public String getMmpCondition() {
        return mmpCondition;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public int getSubPaymentState() {
        return subPaymentState;
    }

    public int getConsumptionState() {
        return consumptionState;
    }

    public int getState() {
        return state;
    }

    public int getBillingResponse() {
        return billingResponse;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getLocalTime() {
        return localTime;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public long getResultTime() {
        return resultTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isValidSub() {
        return validSub;
    }
}
