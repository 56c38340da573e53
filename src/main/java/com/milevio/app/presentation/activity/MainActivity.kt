/*
 * Hosts the Lessons and Statistics fragments in one container and switches between them by hiding
 * one and showing or adding the other. Fixed tags let later lookups find the fragments. Companion
 * state lasts for the whole process: a count of live main screens that decides whether user data
 * may sync, the last screen set through setCurrentScreen, and a pending lesson-complete flag.
 * Touches are checked before dispatch so the lessons search field can drop focus.
 */
package com.milevio.app.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.milevio.R
import com.milevio.app.data.db.ResourceDatabase
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import com.milevio.app.presentation.fragment.navigationbar.LessonsFragment
import com.milevio.app.presentation.fragment.navigationbar.StatisticsFragment
import com.milevio.modules.analytics.MondlyAnalyticsManager
import com.milevio.shared.data.model.AppScreen
import com.milevio.shared.presentation.utils.display.StatusBarHeight

/**
 * The main screen: the action bar, the Lessons and Statistics tabs under a bottom navigation bar,
 * and the coach-mark overlay.
 */
class MainActivity : BaseActivity(Language.NONE) {

    companion object {
        private const val LESSONS_TAG = "lessons"
        private const val STATISTICS_TAG = "statistics"

        /**
         * Raised in onCreate and lowered in onDestroy, and canSyncUserData reads it.
         */
        private var aliveMainActivities = 0

        /**
         * JvmField exposes it as a plain static field to Java callers. selectTab does not change
         * it; only setCurrentScreen does, and onCreate reads it to restore the tab highlight.
         */
        @JvmField
        var currentScreen = AppScreen.LESSON_SCREEN

        private var lessonCompletePending = false
        val isLessonCompletePending get() = lessonCompletePending

        /** True while a main screen has been created and not destroyed. */
        fun canSyncUserData() = aliveMainActivities > 0

        fun setLessonCompletePending(pending: Boolean) {
            lessonCompletePending = pending
        }

        fun setCurrentScreen(screen: AppScreen) {
            currentScreen = screen
        }
    }

    val dataRepository get() = mondlyDataRepo
    val resourceDatabase: ResourceDatabase get() = ResourceDatabase.getInstance(this)

    /**
     * Found by tag on every access rather than held, so a fragment that the fragment manager
     * recreated after a restore is still reached.
     */
    private val lessonsFragment get() = supportFragmentManager.findFragmentByTag(LESSONS_TAG) as? LessonsFragment
    private val statisticsFragment get() = supportFragmentManager.findFragmentByTag(STATISTICS_TAG) as? StatisticsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aliveMainActivities++
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.actionBarView).apply {
            // The top padding becomes the status bar height and the bar's height grows by the same
            // amount. This puts the action bar under the status bar while its content sits below
            // it.
            setPadding(paddingLeft, StatusBarHeight.get(), paddingRight, paddingBottom)
            layoutParams.height += StatusBarHeight.get()
        }
        findViewById<View>(R.id.lessonsTabTextView).setOnClickListener { selectTab(AppScreen.LESSON_SCREEN) }
        findViewById<View>(R.id.statisticsTabTextView).setOnClickListener { selectTab(AppScreen.STATISTICS_SCREEN) }
        findViewById<View>(R.id.avatarHeaderBtn).setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        // On a restore the fragment manager brings the fragments back itself, so only the tab
        // highlight is redone.
        if (savedInstanceState == null) selectTab(AppScreen.LESSON_SCREEN) else updateTabs(currentScreen)
    }

    override fun onDestroy() {
        aliveMainActivities--
        super.onDestroy()
    }

    private fun selectTab(screen: AppScreen) {
        val lessons = lessonsFragment
        val statistics = statisticsFragment
        val transaction = supportFragmentManager.beginTransaction()
        if (screen == AppScreen.LESSON_SCREEN) {
            statistics?.let {
                it.setStatisticsVisible(false)
                transaction.hide(it)
            }
            // A fragment is added only the first time; an existing one is just shown and keeps its
            // state.
            if (lessons == null) transaction.add(R.id.mainFragmentContainer, LessonsFragment(), LESSONS_TAG) else transaction.show(lessons)
            // commitNow applies the change before the next line runs, so the fragments are
            // attached and visible when they are told below.
            transaction.commitNow()
            // Only a lessons fragment that existed before this call is told; a newly added one is
            // not.
            lessons?.setLessonsVisible(true)
        } else {
            lessons?.let {
                it.setLessonsVisible(false)
                transaction.hide(it)
            }
            if (statistics == null) transaction.add(R.id.mainFragmentContainer, StatisticsFragment(), STATISTICS_TAG) else transaction.show(statistics)
            transaction.commitNow()
            // Looked up again after the commit, so a statistics fragment added just now also loads
            // its brain view.
            statisticsFragment?.loadBrainView()
        }
        updateTabs(screen)
    }

    private fun updateTabs(screen: AppScreen) {
        findViewById<View>(R.id.lessonsTabTextView).isSelected = screen == AppScreen.LESSON_SCREEN
        findViewById<View>(R.id.statisticsTabTextView).isSelected = screen == AppScreen.STATISTICS_SCREEN
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs only on ACTION_DOWN and only while the lessons fragment is visible. The event still
        // goes through normal dispatch afterwards.
        if (ev.action == MotionEvent.ACTION_DOWN) lessonsFragment?.takeIf { it.isVisible }?.clearSearchFocusIfTouchedOutside(ev)
        return super.dispatchTouchEvent(ev)
    }

    fun setActionBarTitle(title: String) {
        findViewById<TextView>(R.id.actionBarTitleTextView).text = title
    }

    /** Puts the coach-mark overlay above every other view before a coach mark shows. */
    fun prepareTipsOverlay() {
        findViewById<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout).bringToFront()
    }

    fun onCoachMarkTipsShown() {
        MondlyAnalyticsManager.mondlyAnalyticsEventLogger.logScreenEvent("COACHMARK_LESSONS")
    }

    fun dismissCoachMark() {
        findViewById<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout).visibility = View.GONE
    }

    fun onStatisticsScreenShown() {
        MondlyAnalyticsManager.mondlyAnalyticsEventLogger.logScreenEvent("STATISTICS")
    }
}
