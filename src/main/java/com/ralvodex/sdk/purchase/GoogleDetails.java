/*
 * Holds one store product's ID, type, title, description and price fields, filled from either a
 * Play Billing ProductDetails or a legacy SkuDetails. Each setter overwrites the shared flat
 * fields from its own source and keeps a reference to that source object. Whichever setter ran
 * last decides what the getters return. The reference to the other source object keeps whatever
 * value was set before.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.ralvodex.sdk.purchase.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class GoogleDetails implements Serializable {

    /**
     * Returns null until setProductDetails(ProductDetails) has been called.
     */
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Returns null until setSkuDetails has been called.
     */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    private String productId;
    private String type;
    private String title;
    private String description;
    private String formattedPrice;


    private String priceCurrencyCode;
    /**
     * Price in millionths of the currency unit, as the Billing library reports it, so 1990000
     * means 1.99.
     */
    private long priceAmountMicros;




    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }



    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }



    private ProductDetails productDetails;

    private void setProductDetails()
    {

    }

    /**
     * Copies ID, type, title and description, then chooses the price source by product type. A
     * type other than "inapp" or "subs" leaves the three price fields as they were before.
     */
    public void setProductDetails(ProductDetails details)
    {
        this.productId = details.getProductId();
        this.type =  details.getProductType();
       this.title = details.getTitle();
       this.description = details.getDescription();
       // A one-time product has a single offer, so its price is read directly.
       if(this.type.equals("inapp"))
       {
           ProductDetails.OneTimePurchaseOfferDetails
           oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
           this.formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
           this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
           this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
           LogUtil.log("GoogleDetails","setProductDetails formattedPrice:"+formattedPrice+" priceAmountMicros:"+priceAmountMicros+" priceCurrencyCode:"+priceCurrencyCode);
       }
       else if(this.type.equals("subs"))
       {
           // Each pricing phase overwrites the price fields. With phases [0 micros trial, 4990000
           // micros monthly], the fields end at 4990000.
           List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = details.getSubscriptionOfferDetails();
           LogUtil.log("GoogleDetails","subscriptionOfferDetailsList size:"+subscriptionOfferDetailsList.size());
           for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails:subscriptionOfferDetailsList)
           {
               List<ProductDetails.PricingPhase> pricingPhasesList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
               // the last pricing phase of the last offer wins
               for(ProductDetails.PricingPhase pricingPhase:pricingPhasesList)
               {
                   this.formattedPrice = pricingPhase.getFormattedPrice();

                   this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                   this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                   LogUtil.log("GoogleDetails","setProductDetails formattedPrice:"+formattedPrice+" priceAmountMicros:"+priceAmountMicros+" priceCurrencyCode:"+priceCurrencyCode);
               }
           }
       }
       // Stored only after the fields are filled, so an exception above leaves the previous
       // reference in place.
       productDetails = details;
    }
    private SkuDetails skuDetails;
    /**
     * Legacy path: getPrice already returns the localized display string. All seven flat fields
     * are overwritten.
     */
    public void setSkuDetails(SkuDetails details)
    {
        this.productId = details.getSku();
        this.type =  details.getType();
        this.title = details.getTitle();
        this.description = details.getDescription();
        this.formattedPrice = details.getPrice();
        this.priceCurrencyCode=details.getPriceCurrencyCode();
        this.priceAmountMicros=details.getPriceAmountMicros();
        skuDetails = details;
    }
}
