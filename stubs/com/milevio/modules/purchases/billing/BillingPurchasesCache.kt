/*
 * Stand-in for the app store's billing service and its local purchases cache, which are not
 * rebuilt here. It always answers unpaid: no purchase is cached. Only a test's own call to
 * addPurchaseForTest may put one in.
 */
package com.milevio.modules.purchases.billing

object BillingPurchasesCache {
    private val purchases = mutableListOf<String>()

    fun getCachedPurchases(): List<String> = purchases.toList()

    fun addPurchaseForTest(sku: String) {
        purchases.add(sku)
    }
}
