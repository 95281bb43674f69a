/*
 * Exposes a billing SKU and its stored purchase result to data binding, and derives the button
 * text, description pattern, period label and expiry date from them. The purchase result is read
 * once from IAPHelper when the model is built. The lazy properties read its value on first access
 * and keep that answer even if purchaseResult later changes.
 */
package com.fenrovo.android.iap

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails
import com.fenrovo.android.R
import java.text.DateFormat
import java.util.Date

class SkuDetailsViewModel(
    val applicationContext: Context,
    val skuDetails: SkuDetails
) :
    BaseObservable() {
    var purchaseResult: MutableLiveData<PurchaseResult> =
        MutableLiveData(
            IAPHelper.getPurchaseResult(
                applicationContext,
                skuDetails.sku
            )
        )
    var loading: MutableLiveData<Boolean> = MutableLiveData(false)

    val actionButtonTextResId: Int by lazy {
        if (purchaseResult.value?.isValid == true)
            // Products with no subscription period count as one-off donations.
            if (skuDetails.subscriptionPeriod.isNullOrEmpty()) R.string.donated else R.string.subscribed
        else if (skuDetails.subscriptionPeriod.isNullOrEmpty()) R.string.donate else R.string.subscribe
    }

    val descResId: Int by lazy {
        // -1 means no description applies when there is no valid purchase.
        if (purchaseResult.value?.isValid != true)
            -1
        else if (purchaseResult.value?.isAutoRenewing == true)
            R.string.will_autorenew_pattern
        else R.string.will_expire_pattern
    }

    val expirationDate: String by lazy {
        if (purchaseResult.value?.isValid == true && !skuDetails.subscriptionPeriod.isNullOrEmpty())
            // Expiry is estimated from the purchase time: P1M adds 30 days (2,592,000,000 ms) and
            // P1Y adds 365 days. Any other period gives an empty string.
            when (skuDetails.subscriptionPeriod) {
                "P1Y" -> getDateTimeString(purchaseResult.value!!.purchaseTime + 1000L * 60 * 60 * 24 * 365)
                "P1M" -> getDateTimeString(purchaseResult.value!!.purchaseTime + 1000L * 60 * 60 * 24 * 30)
                else -> ""
            }
        else ""
    }

    @get:Bindable
    val periodResId: Int
        get() {
            // Not cached, so binding reads it again each time; periods other than yearly or
            // monthly give -1.
            return when (skuDetails.subscriptionPeriod) {
                "P1Y" -> R.string.yearly
                "P1M" -> R.string.monthly
                else -> -1
            }
        }

    private fun getDateTimeString(timestamp: Long): String {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timestamp))
    }

}
