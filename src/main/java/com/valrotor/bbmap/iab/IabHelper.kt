/*
 * Keeps a local record of which donation products the user owns by syncing with Play Billing and
 * storing each owned SKU as a JSON PurchaseResult in the default SharedPreferences. The
 * constructor starts the billing connection. When setup succeeds, queryPurchases reads owned
 * purchases on a background thread, and onQueryPurchasesFinished writes the owned entries, removes
 * the rest, broadcasts and calls the listeners. Purchases completed through launchBillingFlow
 * arrive in onPurchasesUpdated and go through the same handlePurchase write. The companion checks
 * read only the preferences, so they work without a connection but reflect the last sync.
 */
package com.valrotor.bbmap.iab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson

class IabHelper(activity: Activity) : PurchasesUpdatedListener {

    companion object {

        /**
         * The stored key is this prefix plus the SKU, so "donate_vip" is kept under
         * "purchase_donate_vip".
         */
        val PREF_PREFIX = "purchase_"

        val SKU_DONATE_NO_AD = "donate_no_ad"

        val SKU_DONATE_VIP = "donate_vip"

        val SKU_DONATE_MONTHLY = "donate_monthly_test"

        /**
         * SKUs whose details are queried as INAPP, and the only ones clearPurchases consumes.
         */
        val ALL_INAPP_SKUS = arrayOf(SKU_DONATE_NO_AD, SKU_DONATE_VIP)

        /**
         * Empty, so querySubsItemsAsync asks for details of no SKUs.
         */
        val ALL_SUB_SKUS = arrayOf<String>()

        /**
         * These are the entries that onQueryPurchasesFinished resets and that isDonated checks.
         */
        val ALL_SKUS = arrayOf(SKU_DONATE_NO_AD, SKU_DONATE_VIP, SKU_DONATE_MONTHLY)

        /**
         * Decodes the stored JSON for the SKU and returns its isValid flag. A missing entry gives
         * false, and no billing call is made.
         */
        fun isPurchaseResultValid(context: Context, sku: String): Boolean {
            val value = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PREFIX + sku, null)
            return if (value != null) {
                val result = Gson().fromJson(value, PurchaseResult::class.java)
                result.isValid
            } else {
                false
            }
        }

        /**
         * Stops at the first SKU in ALL_SKUS with a valid stored result and returns false if none
         * has one.
         */
        fun isDonated(context: Context): Boolean {
            var isDonated = false
            for (sku in ALL_SKUS) {
                if (isPurchaseResultValid(context, sku)) {
                    isDonated = true
                    break
                }
            }
            return isDonated
        }
    }

    val activity: Activity
    /**
     * Built with this helper as its PurchasesUpdatedListener, so finished billing flows come back
     * to onPurchasesUpdated.
     */
    private val mBillingClient: BillingClient

    /**
     * Set on the first finished purchase query, so onInitListener runs at most once per helper.
     */
    private var mInitialized = false

    var onInitListener: (() -> Unit)? = null

    /**
     * 每次查询内购完成后都会调用
     * 购买成功后也会调用
     */
    var onPurchaseUpdateListener: (() -> Unit)? = null

    /**
     * 只有在购买成功后才会调用
     * 失败，取消等情况下不会调用本回调
     */
    var onPurchaseSuccessListener: (() -> Unit)? = null

    init {
        this.activity = activity
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build()
        // The first sync runs only when setup reports OK. On any other code, preferences keep
        // their last values and onInitListener is not called.
        mBillingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {

            }

        })
    }

    /**
     * Runs only when the code is OK and the list is non-null, so cancelled or failed flows call no
     * listener. Each purchase is stored before the broadcast and the listeners run, so isDonated
     * already sees it.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            purchases.forEach {
                handlePurchase(it)
            }
            activity.sendBroadcast(Intent("com.valrotor.bbmap.ACTION_ON_PURCHASE"))
            onPurchaseSuccessListener?.invoke()
            onPurchaseUpdateListener?.invoke()
        }
    }

    /**
     * The subscription query starts only after the in-app result arrives, and the callback gets
     * the in-app details followed by the subscription details. If either response is not OK or has
     * a null list, the callback is never called.
     */
    fun queryItemsAsync(callback: (skuDetailsList: List<SkuDetails>) -> Unit) {
        val allSkuDetails = ArrayList<SkuDetails>()
        queryInAppItemsAsync {
            allSkuDetails.addAll(it)
            querySubsItemsAsync {
                allSkuDetails.addAll(it)
                callback.invoke(allSkuDetails)
            }
        }
    }

    /**
     * The callback runs only for an OK response with a non-null list.
     */
    private fun queryInAppItemsAsync(callback: (skuDetailsList: List<SkuDetails>) -> Unit) {
        val skuList = ArrayList<String>()
        skuList.addAll(ALL_INAPP_SKUS)
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    callback(skuDetailsList)
                }
            }
        })
    }

    private fun querySubsItemsAsync(callback: (skuDetailsList: List<SkuDetails>) -> Unit) {
        val skuList = ArrayList<String>()
        skuList.addAll(ALL_SUB_SKUS)
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        mBillingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    callback(skuDetailsList)
                }
            }
        })
    }

    /**
     * Both queryPurchases calls block, so they run in doInBackground. onPostExecute then passes
     * the result to onQueryPurchasesFinished on the main thread.
     */
    fun queryPurchases() {
        object : AsyncTask<Runnable, Unit, Purchase.PurchasesResult>() {

            override fun doInBackground(vararg params: Runnable?): Purchase.PurchasesResult {
                val start = System.currentTimeMillis()
                val queryInApp: Purchase.PurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val queryToExecuteSub = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
                // Subscription purchases are added only when that query is OK. The returned result
                // keeps the in-app response code.
                if (queryToExecuteSub.responseCode == BillingClient.BillingResponse.OK) {
                    queryInApp.purchasesList.addAll(queryToExecuteSub.purchasesList)
                }
                return queryInApp
            }

            override fun onPostExecute(purchasesResult: Purchase.PurchasesResult) {
                super.onPostExecute(purchasesResult)
                onQueryPurchasesFinished(purchasesResult)
            }

        }.execute()
    }

    /**
     * Each known SKU starts as false and is set to true once a returned purchase is stored. For
     * example, if only donate_vip comes back, the donate_no_ad and donate_monthly_test entries are
     * removed. A returned SKU outside ALL_SKUS is still stored.
     */
    fun onQueryPurchasesFinished(purchasesResult: Purchase.PurchasesResult) {
        val purchases = HashMap<String, Boolean>()
        ALL_SKUS.forEach {
            purchases[it] = false
        }
        purchasesResult.purchasesList.forEach {
            handlePurchase(it)
            purchases[it.sku] = true
        }
        purchases.entries.forEach {
            if (!it.value) {
                // A null value removes the key, so isPurchaseResultValid then returns false for
                // that SKU.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PREF_PREFIX + it.key, null).commit()
            }
        }
        activity.sendBroadcast(Intent("com.valrotor.bbmap.ACTION_ON_PURCHASE"))
        if (!mInitialized) {
            mInitialized = true
            onInitListener?.invoke()
        }
        onPurchaseUpdateListener?.invoke()
    }

    /**
     * Always of type INAPP. The outcome arrives in onPurchasesUpdated.
     */
    fun launchBillingFlow(skuId: String) {
        val flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build()
        mBillingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * Stores each owned in-app purchase, then consumes those listed in ALL_INAPP_SKUS. Each
     * successful consume runs a full queryPurchases, which removes the consumed entry, so two
     * owned SKUs mean two queries.
     */
    fun clearPurchases() {
        val queryToExecute = Runnable {
            val start = System.currentTimeMillis()
            val queryInApp: Purchase.PurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
            val responseCode = queryInApp.responseCode
            queryInApp.purchasesList.forEach {
                handlePurchase(it)
                if (ALL_INAPP_SKUS.contains(it.sku)) {
                    mBillingClient.consumeAsync(it.purchaseToken, object : ConsumeResponseListener {
                        override fun onConsumeResponse(responseCode: Int, purchaseToken: String?) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                queryPurchases()
                            }
                        }
                    })
                }
            }
        }
        // The Runnable is passed as the task parameter and run in doInBackground, which keeps the
        // blocking query off the main thread.
        object : AsyncTask<Runnable, Unit, Unit>() {
            override fun doInBackground(vararg params: Runnable?) {
                params.forEach {
                    it?.run()
                }
            }
        }.execute(queryToExecute)
    }

    /**
     * Records any purchase given to it as valid without checking its state. The commit is
     * synchronous, so the entry exists before callers broadcast.
     */
    private fun handlePurchase(purchase: Purchase) {
        val purchaseResult = PurchaseResult(purchase.sku)
        purchaseResult.isValid = true
        val purchaseResultString = Gson().toJson(purchaseResult)
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PREF_PREFIX + purchase.sku, purchaseResultString).commit()
    }
}
