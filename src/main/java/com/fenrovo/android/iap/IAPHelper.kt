package com.fenrovo.android.iap

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson

/**
 * The one billing helper of the app (MainActivity initializes it): it keeps the result of each
 * purchase as "purchase_" + sku JSON in the default preferences, which isDonated reads, and sends
 * ACTION_ON_PURCHASE whenever the purchases are queried or a purchase comes in.
 */
class IAPHelper private constructor(context: Context) : PurchasesUpdatedListener {

    companion object {
        const val ACTION_ON_PURCHASE = "com.fenrovo.android.intent.ACTION_ON_PURCHASE"

        private const val PREF_PREFIX = "purchase_"

        /**
         * The image of the donate screen's cover row; 0 until initialize.
         */
        var COVER_RES_ID = 0
            private set

        private var ALL_INAPP_SKUS = arrayOf<String>()

        var ALL_SUB_SKUS = arrayOf<String>()
            private set

        private var instance: IAPHelper? = null

        /**
         * Stores the SKUs and the cover, and connects to billing once per process.
         */
        fun initialize(context: Context, coverResId: Int, inAppSkus: Array<String>, subSkus: Array<String>) {
            COVER_RES_ID = coverResId
            ALL_INAPP_SKUS = inAppSkus
            ALL_SUB_SKUS = subSkus
            if (instance == null) {
                instance = IAPHelper(context.applicationContext)
            }
        }

        /**
         * Null before initialize.
         */
        fun getInstance(): IAPHelper? {
            return instance
        }

        /**
         * The stored result of the last purchase of this SKU, or null when it has none.
         */
        fun getPurchaseResult(context: Context, sku: String): PurchaseResult? {
            val value = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PREFIX + sku, null)
                ?: return null
            return Gson().fromJson(value, PurchaseResult::class.java)
        }

        /**
         * True when any of the configured SKUs has a valid (purchased) result.
         */
        fun isDonated(context: Context): Boolean {
            return (ALL_INAPP_SKUS + ALL_SUB_SKUS).any { getPurchaseResult(context, it)?.isValid == true }
        }
    }

    private val context: Context = context
    private val billingClient: BillingClient =
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    @Volatile
    private var initialized = false
    private val onInitListeners = ArrayList<(IAPHelper) -> Unit>()

    /**
     * Called after every purchase query and after each purchase update.
     */
    var onPurchaseUpdateListener: (() -> Unit)? = null

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Runs the callback once the first purchase query has finished: at once when it has. The
     * paging thread calls it too, so the waiting list is locked.
     */
    fun onInit(callback: (IAPHelper) -> Unit) {
        synchronized(onInitListeners) {
            if (!initialized) {
                onInitListeners.add(callback)
                return
            }
        }
        callback(this)
    }

    /**
     * Stores the owned purchases and drops the stored results of SKUs no longer owned.
     */
    fun queryPurchases() {
        val inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (inApp.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        val purchases = ArrayList<Purchase>()
        inApp.purchasesList?.let { purchases.addAll(it) }
        if (ALL_SUB_SKUS.isNotEmpty()) {
            val subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            if (subs.responseCode == BillingClient.BillingResponseCode.OK) {
                subs.purchasesList?.let { purchases.addAll(it) }
            }
        }
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        (ALL_INAPP_SKUS + ALL_SUB_SKUS).forEach { sku ->
            if (purchases.none { it.sku == sku }) {
                editor.remove(PREF_PREFIX + sku)
            }
        }
        editor.apply()
        purchases.forEach { handlePurchase(it) }

        context.sendBroadcast(Intent(ACTION_ON_PURCHASE))
        val waiting = synchronized(onInitListeners) {
            initialized = true
            onInitListeners.toList().also { onInitListeners.clear() }
        }
        waiting.forEach { it(this) }
        onPurchaseUpdateListener?.invoke()
    }

    /**
     * The SkuDetails of the in-app SKUs, then of the subscriptions.
     */
    fun queryItemsAsync(callback: (skuDetailsList: List<SkuDetails>) -> Unit) {
        val allSkuDetails = ArrayList<SkuDetails>()
        querySkuDetailsAsync(ALL_INAPP_SKUS, BillingClient.SkuType.INAPP) {
            allSkuDetails.addAll(it)
            querySkuDetailsAsync(ALL_SUB_SKUS, BillingClient.SkuType.SUBS) {
                allSkuDetails.addAll(it)
                callback(allSkuDetails)
            }
        }
    }

    private fun querySkuDetailsAsync(skus: Array<String>, type: String, callback: (List<SkuDetails>) -> Unit) {
        if (skus.isEmpty()) {
            callback(emptyList())
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skus.toList()).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                callback(skuDetailsList)
            } else {
                callback(emptyList())
            }
        }
    }

    /**
     * True when the billing screen was opened; the result comes to onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails): Boolean {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        return billingClient.launchBillingFlow(activity, flowParams).responseCode == BillingClient.BillingResponseCode.OK
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { handlePurchase(it) }
            context.sendBroadcast(Intent(ACTION_ON_PURCHASE))
            onPurchaseUpdateListener?.invoke()
        }
    }

    /**
     * Stores the purchase's result and acknowledges a new purchase (billing refunds one that is
     * not acknowledged).
     */
    private fun handlePurchase(purchase: Purchase) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(PREF_PREFIX + purchase.sku, Gson().toJson(PurchaseResult(purchase)))
            .apply()
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { }
        }
    }
}
