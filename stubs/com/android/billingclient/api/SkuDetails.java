/* Part of the Google Play Billing 3 stand-in (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String title;
    private final String description;
    private final String subscriptionPeriod;

    /** The stand-in's own: a product as the store lists it; subscriptionPeriod is "" for an in-app product. */
    public SkuDetails(String sku, String type, String price, long priceAmountMicros, String title, String description, String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.title = title;
        this.description = description;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
