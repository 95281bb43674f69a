// Stand-in for Play Billing's purchase: only the store stand-in's test hook makes one.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED here, while Play Billing can also report a purchase as PENDING (2) or
     * UNSPECIFIED_STATE (0).
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** The stand-in sells only one-time products. */
    public boolean isAutoRenewing() {
        return false;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
