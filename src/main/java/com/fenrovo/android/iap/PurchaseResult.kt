/*
 * Copies a Play Billing Purchase's sku, auto-renew flag and time, and counts it valid only in the
 * PURCHASED state.
 */
package com.fenrovo.android.iap

import com.android.billingclient.api.Purchase

class PurchaseResult(purchase: Purchase) {
    val sku = purchase.sku
    val isAutoRenewing = purchase.isAutoRenewing
    val purchaseTime = purchase.purchaseTime
    val isValid = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
}
