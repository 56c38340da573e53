/*
 * Each tip is gated by a lasting first-time flag kept in private shared preferences. The refresh
 * request is a flag held only in memory: the lessons tip's close callback sets it, and callers
 * read and reset it through the two accessors. It does not outlast the process.
 */
package com.milevio.shared.presentation.utils.tips

import android.content.Context
import android.view.ViewGroup
import com.milevio.R
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.customview.tipsview.TipsLayout

/**
 * The first-use tips of the lessons and statistics screens, each shown once. Closing the lessons
 * tip asks for one rebuild of the lessons list on the next resume.
 */
object LessonsTipsManager {
    private var refreshLessonsList = false

    fun shouldRefreshLessonsList() = refreshLessonsList

    fun setShouldRefreshLessonsList(refresh: Boolean) {
        refreshLessonsList = refresh
    }

    fun showTips(context: Context, rootLayout: ViewGroup) {
        // The tip layout fills the given root and is added as the last child, so it draws above
        // everything else there.
        if (!markShown(context, "lessons_tip_shown")) return
        val tipsLayout = TipsLayout(rootLayout.context)
        rootLayout.addView(tipsLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        tipsLayout.showTip(context.getString(R.string.LESSONS_TIP), null) { refreshLessonsList = true }
    }

    fun setupTips(motherLanguage: Language, context: Context, tipsLayout: TipsLayout) {
        // This flag's key includes the mother language, so the statistics tip shows once for each
        // mother language.
        if (!markShown(context, "statistics_tip_shown_${motherLanguage.code}")) return
        tipsLayout.showTip(context.getString(R.string.STATISTICS_TIP), null)
    }

    /** True the first time it is asked for the key. */
    private fun markShown(context: Context, key: String): Boolean {
        val prefs = context.getSharedPreferences("mondly_tips", Context.MODE_PRIVATE)
        if (prefs.getBoolean(key, false)) return false
        // The flag is saved before the tip appears, so the tip counts as shown even if it is never
        // dismissed. apply writes in the background.
        prefs.edit().putBoolean(key, true).apply()
        return true
    }
}
