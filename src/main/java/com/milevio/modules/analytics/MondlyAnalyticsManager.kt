/*
 * Each logger method formats a one-line event string and writes it at info level to the log. The
 * manager object only holds a single shared logger.
 */
package com.milevio.modules.analytics

import android.util.Log
import com.milevio.core.model.type.ScreenCategory
import com.milevio.modules.analytics.domain.type.AnalyticsTrackingType

/**
 * Analytics entry point. The events are written to the log under the tag [MondlyAnalyticsEventLogger.TAG].
 */
object MondlyAnalyticsManager {
    @JvmField
    val instance = this

    /**
     * Created once along with the object, so every caller shares one logger.
     */
    val mondlyAnalyticsEventLogger = MondlyAnalyticsEventLogger()

    fun getInstance() = this
}

class MondlyAnalyticsEventLogger {

    fun logAppBackgroundAnalyticsEvent() = log("APP_BACKGROUND")

    fun logAppForegroundAnalyticsEvent() = log("APP_FOREGROUND")

    fun logCategoryOpenEvent(sourceScreen: AnalyticsTrackingType, screen: AnalyticsTrackingType, screenCategory: ScreenCategory, categoryId: Int, categoryIndex: Int, sourceType: Int) =
        log("CATEGORY_OPEN source=$sourceScreen screen=$screen category=$screenCategory id=$categoryId index=$categoryIndex type=$sourceType")

    fun logLearningUnitCompleteEvent(completeType: AnalyticsTrackingType, screen: AnalyticsTrackingType) =
        log("LEARNING_UNIT_COMPLETE type=$completeType screen=$screen")

    fun logScreenEvent(event: String) = log("SCREEN $event")

    /**
     * Resetting only writes a log line; no state is kept.
     */
    fun resetLearningUnitLogSessionMemoryModel(resetAll: Boolean) = log("LEARNING_UNIT_SESSION_RESET all=$resetAll")

    private fun log(event: String) {
        Log.i(TAG, event)
    }

    companion object {
        const val TAG = "MondlyAnalytics"
    }
}
