// Stand-in for Play Billing's client: a store that always answers unpaid (test code alone may make it paid).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's client: a store that connects, describes the SKUs it sells from a small
 * table, and answers UNPAID: no purchases, and every billing flow ends with the user cancelling
 * (USER_CANCELED through the PurchasesUpdatedListener). Only test code may make it paid
 * (setPaidForTests). Listeners are called on the main thread after the call returns.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The products the store sells. */
    private static final List<SkuDetails> CATALOGUE = Collections.unmodifiableList(Arrays.asList(
            new SkuDetails("donate_no_ad", SkuType.INAPP, "Remove ads", "A donation that turns the ads off.", "US$1.99", ""),
            new SkuDetails("donate_vip", SkuType.INAPP, "VIP", "A larger donation: no ads, and thanks as a VIP.", "US$4.99", "")));

    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static boolean paid;

    /**
     * TEST CODE ONLY (the app never calls this). With SKUs, the store counts them as bought
     * (queryPurchases lists them) and a billing flow ends paid, with the purchase; with none, the
     * store is back to unpaid and owns nothing.
     */
    public static void setPaidForTests(String... skus) {
        synchronized (OWNED) {
            OWNED.clear();
            for (String sku : skus) {
                OWNED.put(sku, newPurchase(sku));
            }
            paid = skus.length > 0;
        }
    }

    private static Purchase newPurchase(String sku) {
        return new Purchase(sku, System.currentTimeMillis(), "stand-in-token-" + sku);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : CATALOGUE) {
            if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), code == BillingResponseCode.OK ? found : null));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (skuType.equals(typeOf(purchase.getSku()))) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /** Opens the (invisible) purchase screen: OK here, the user's answer comes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null || typeOf(params.skuDetails.getSku()) == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final String sku = params.skuDetails.getSku();
        handler.post(() -> {
            Purchase bought = null;
            synchronized (OWNED) {
                if (paid) {
                    bought = newPurchase(sku);
                    OWNED.put(sku, bought);
                }
            }
            if (bought != null) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(bought));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static String typeOf(String sku) {
        for (SkuDetails details : CATALOGUE) {
            if (details.getSku().equals(sku)) {
                return details.getType();
            }
        }
        return null;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
