/*
 * Logs the completion event first. It then builds and shows a dialog that maps its two buttons and
 * its cancel to the three callback methods, and returns the shown dialog to the caller.
 */
package com.milevio.app.presentation.dialog.premium.retarget

import android.app.Activity
import android.app.AlertDialog
import com.milevio.R
import com.milevio.core.model.listener.RetargetCallback
import com.milevio.modules.analytics.MondlyAnalyticsManager
import com.milevio.modules.analytics.domain.type.AnalyticsTrackingType

/**
 * The dialog shown after a learning unit is completed. It logs the completion, then reports
 * Continue, Skip, or a dismiss with Back or outside the dialog.
 */
object RetargetDialogHelper {
    fun show(activity: Activity, completeType: AnalyticsTrackingType, screen: AnalyticsTrackingType, callback: RetargetCallback): AlertDialog {
        // Logging happens on every call, even when the user later closes the dialog without
        // choosing.
        MondlyAnalyticsManager.mondlyAnalyticsEventLogger.logLearningUnitCompleteEvent(completeType, screen)
        // Back or an outside tap fires cancel, and the buttons dismiss without cancelling, so each
        // path reaches exactly one callback.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.RETARGET_TITLE)
            .setMessage(R.string.RETARGET_MESSAGE)
            .setPositiveButton(R.string.RETARGET_CONTINUE) { _, _ -> callback.onContinue() }
            .setNegativeButton(R.string.RETARGET_SKIP) { _, _ -> callback.onSkip() }
            .setOnCancelListener { callback.onDismiss() }
            .show()
    }
}
