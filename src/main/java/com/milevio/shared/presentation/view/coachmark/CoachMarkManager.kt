/*
 * Shows a coach mark in the caller's tips layout and records its done flag in the repository at
 * once. It keeps a weak reference to the last layout used, so visibility can be checked without
 * keeping that view alive.
 */
package com.milevio.shared.presentation.view.coachmark

import android.app.Activity
import android.view.View
import com.milevio.R
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import java.lang.ref.WeakReference

/**
 * First-use coach marks: the lessons one on the More courses button, the statistics one on the
 * brain. Each is remembered in the repository once shown.
 */
object CoachMarkManager {
    private var shownTipsLayout: WeakReference<TipsLayout>? = null

    fun shouldShowTips(repository: MondlyDataRepository) = !repository.isCoachmarkFirstLessonsDone

    fun showTips(repository: MondlyDataRepository, activity: Activity, tipsLayout: TipsLayout, anchor: View) {
        show(tipsLayout, activity.getString(R.string.COACHMARK_MORE_COURSES), anchor)
        // Set right after showing, so the mark counts as done even if the user never dismisses it.
        repository.isCoachmarkFirstLessonsDone = true
    }

    fun showStatisticsCoachMark(repository: MondlyDataRepository, activity: Activity, tipsLayout: TipsLayout, anchor: View) {
        show(tipsLayout, activity.getString(R.string.COACHMARK_STATISTICS), anchor)
        repository.isCoachmarkFirstStatisticsDone = true
    }

    /**
     * Gives false when no mark has been shown yet or when the layout has been garbage collected.
     */
    fun isCoachMarkVisible(repository: MondlyDataRepository) = shownTipsLayout?.get()?.visibility == View.VISIBLE

    private fun show(tipsLayout: TipsLayout, text: String, anchor: View) {
        tipsLayout.showTip(text, anchor)
        shownTipsLayout = WeakReference(tipsLayout)
    }
}
