// Stand-in for Play Billing's SKU details: what the store stand-in tells of a product.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String type, String title, String description, String price, String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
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

    public String getPrice() {
        return price;
    }

    /** ISO 8601 period of a subscription ("P1M", "P1Y"); empty for an in-app product. */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
