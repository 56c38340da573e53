/*
 * Holds a single manager with one unlocker. The unlocker clears the lock on every loaded lesson
 * category when the billing cache holds any purchase.
 */
package com.milevio.modules.purchases

import com.milevio.modules.purchases.billing.BillingPurchasesCache
import com.milevio.shared.presentation.model.lessons.holder.LessonsRepositoryHolder

class MondlyInAppPurchasesManager private constructor() {
    val mondlyPurchasesUnlocker = MondlyPurchasesUnlocker()

    companion object {
        private val instance = MondlyInAppPurchasesManager()

        fun getInstance() = instance
    }
}

class MondlyPurchasesUnlocker {
    /** A cached premium purchase unlocks the locked categories of the loaded lessons list. */
    fun unlockPinDataFromCachedPurchases() {
        if (BillingPurchasesCache.getCachedPurchases().isEmpty()) return
        // Does nothing when no lesson categories are loaded yet.
        LessonsRepositoryHolder.lessonCategories?.forEach { it.isLocked = false }
    }
}
