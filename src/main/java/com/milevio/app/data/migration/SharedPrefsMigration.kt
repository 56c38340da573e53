/*
 * Returns the stored set, or an empty set when the old preferences hold none. It reads through the
 * application context, so no screen is needed.
 */
package com.milevio.app.data.migration

import android.content.Context
import com.milevio.app.presentation.di.MondlyApplication

/**
 * Reads the expanded category keys that the old hybrid screen kept in its shared preferences list.
 */
object SharedPrefsMigration {
    const val HYBRID_PREFS = "hybrid_prefs"
    const val HYBRID_EXPANDED_LIST = "expanded_list"

    fun migrateFromHybridSharedPrefsExpandedList(): Set<String> =
        MondlyApplication.appContext.getSharedPreferences(HYBRID_PREFS, Context.MODE_PRIVATE)
            .getStringSet(HYBRID_EXPANDED_LIST, null) ?: emptySet()
}
