/*
 * Holds a SKU and its validity flag, stored as JSON by IabHelper.
 */
package com.valrotor.bbmap.iab

class PurchaseResult(sku: String) {

    val sku: String

    var isValid = false

    init {
        this.sku = sku
    }
}
