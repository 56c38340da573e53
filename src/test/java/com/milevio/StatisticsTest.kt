/*
 * Tests the Statistics tab under Robolectric. Most tests seed progress rows into the application's
 * data repository, start MainActivity through AppRunner, click the statistics tab and then read
 * views by id. Two tests call LevelStatistics and ChartStatisticsLoader directly, with no
 * activity. Robolectric draws no frames, so scroll-driven behaviour is reached through
 * ViewTreeObserver by reflection in scroll and scrollListeners. The @After hook clears the user
 * set on the MondlyUserManager singleton, so a sign-in made in one test does not carry into the
 * next.
 */
package com.milevio

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milevio.app.data.manager.MondlyUserManager
import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.data.model.db.user.UserModel
import com.milevio.app.presentation.activity.LoginSignupActivity
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.activity.SettingsActivity
import com.milevio.app.presentation.customview.chart.ChartStatisticsLoader
import com.milevio.app.presentation.customview.chart.ChartView
import com.milevio.app.presentation.customview.lockablescrollview.LockableScrollView
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import com.milevio.app.presentation.di.MondlyApplication
import com.milevio.core.common.screen.LoginSignupTab
import com.milevio.core.common.user.UserState
import com.milevio.core.util.stats.compute.progress.LevelStatistics
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rjsv.circularview.CircleView
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Statistics tab opened from the app's start, and the rules behind it. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {

    /**
     * This is a getter, so it reads the repository from the current test's application on every
     * access; Robolectric builds a new application for each test.
     */
    private val repo get() = (RuntimeEnvironment.getApplication() as MondlyApplication).mondlyDataRepo
    /**
     * This is captured once, so the seeded rows and every expected date in a test count from the
     * same day.
     */
    private val today = LocalDate.now()
    private lateinit var main: MainActivity

    /**
     * Every row carries the same 6 and 40, so totals grow with the number of rows: three rows give
     * 3 × 40 = 120 and 3 × 6 = 18.
     */
    private fun row(unit: Int, type: String, daysAgo: Long, lang: String = "es") =
        LearningUnitProgress(lang, unit, type, today.minusDays(daysAgo).toString(), 6, 40)

    /** 120 points and 18 minutes over the last three days; 6 Spanish words, 2 phrases. */
    private val rows = listOf(row(101, "DAILY_LESSON", 2), row(201, "LESSON", 1), row(202, "VOCABULARY", 0))
    /**
     * This row is dated today but is French, which lets tests check that it stays out of the dials
     * and that it adds a second language to the list.
     */
    private val french = row(301, "LESSON", 0, "fr")

    /**
     * The type is inferred at each call site, so a wrong view type fails there with a
     * ClassCastException. This needs open() to have run first, because main is lateinit.
     */
    private fun <T : View> v(id: Int): T = main.findViewById(id)
    /**
     * The template turns the view's CharSequence into a String, so it compares equal to plain
     * string literals.
     */
    private fun text(id: Int) = "${v<TextView>(id).text}"

    private fun tab(id: Int) {
        v<View>(id).performClick()
        // Settling after the click means the assertions read the views only after AppRunner.settle
        // has returned.
        AppRunner.settle()
    }

    /**
     * Rows are added before the activity starts and the tab is clicked afterwards, so the screen
     * is built from the seeded data. Rows added later need the tab to be left and reopened, as
     * languagesListNeedsTwoLanguagesWithWords does.
     */
    private fun open(progress: List<LearningUnitProgress> = rows) {
        repo.addProgress(progress)
        main = AppRunner.start<MainActivity>().get()
        tab(R.id.statisticsTabTextView)
    }

    /** Scrolls and dispatches the scroll as a drawn frame would (Robolectric draws none). */
    private fun scroll(y: Int) {
        // scrollTo alone moves the offset, but ViewTreeObserver scroll listeners are normally
        // fired from a draw pass. So the hidden dispatchOnScrollChanged is invoked on the decor
        // view's observer.
        v<View>(R.id.statsScrollViewContainer).scrollTo(0, y)
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(main.window.decorView.viewTreeObserver)
        AppRunner.settle(10)
    }

    /** The window's scroll listeners. */
    private fun scrollListeners() = ViewTreeObserver::class.java.getDeclaredField("mOnScrollChangedListeners").apply { isAccessible = true }
        .get(main.window.decorView.viewTreeObserver).let { it.javaClass.getDeclaredMethod("size").apply { isAccessible = true }.invoke(it) }

    @After
    fun signOut() {
        // MondlyUserManager is reached through a static getInstance, so without this the
        // authenticated user from loginPanelOpensItsTabsUntilSignedIn would stay set for later
        // tests.
        MondlyUserManager.getInstance().userMemoryDataModel = null
    }

    @Test
    fun levelInfoSumsPointsAndCountsTheStreakBackFromToday() {
        // This reduces the result to [level, totalPoints, streakDays] so each case fits on one
        // line.
        fun info(rows: List<LearningUnitProgress>) = LevelStatistics.computeLevelInfo(rows, today).run { listOf(level, totalPoints, streakDays) }
        // Rows dated 2, 1 and 0 days ago give 3 × 40 = 120 points and an unbroken streak of 3.
        assertEquals(listOf(2, 120, 3), info(rows))
        // Rows dated 2 and 0 days ago leave yesterday empty, so counting back from today stops
        // after 1 day. The two rows still add up to 80 points.
        assertEquals(listOf(1, 80, 1), info(listOf(rows[0], rows[2])))
        // Rows dated 2 and 1 days ago give nothing today, so the streak is 0 even though yesterday
        // had progress.
        assertEquals(listOf(1, 80, 0), info(rows.take(2)))
        // With no rows the result is level 1, 0 points and no streak.
        assertEquals(listOf(1, 0, 0), info(emptyList()))
    }

    @Test
    fun chartDaysRunFromThreeDaysBeforeToThreeAfter() {
        // 1 March 2024 is used so the window crosses the leap day. It runs from 27 February
        // through 29 February to 4 March, seven dates in all.
        assertEquals("[2024-02-27, 2024-02-28, 2024-02-29, 2024-03-01, 2024-03-02, 2024-03-03, 2024-03-04]",
            ChartStatisticsLoader.chartDays(LocalDate.of(2024, 3, 1)).toString())
    }

    @Test
    fun headerShowsLevelPointsProgressAndStreak() {
        open()
        assertEquals(listOf("2", "120", "3"), listOf(R.id.levelValueTextView, R.id.totalPointsValueTextView, R.id.dayValueGreenCircleTextView).map(::text))
        assertEquals(20, v<ProgressBar>(R.id.horizontalStatsHeaderProgressBar).secondaryProgress)
    }

    @Test
    fun loginPanelOpensItsTabsUntilSignedIn() {
        // The empty list and the user cleared by signOut leave the screen with no progress and no
        // signed-in user.
        open(emptyList())
        assertEquals(View.VISIBLE, v<View>(R.id.notConnectedContainerView).visibility)
        // Both entry points must open LoginSignupActivity, each on its own tab.
        for ((id, tab) in listOf(R.id.signupButton to LoginSignupTab.SIGNUP_TAB, R.id.loginContainerView to LoginSignupTab.LOGIN_TAB)) {
            v<View>(id).performClick()
            // nextStartedActivity removes the intent from the shadow's queue, so each loop pass
            // reads the intent started by its own click.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(tab.value, intent.getIntExtra("EXTRA_START_WITH_SELECTED_TAB_VALUE", -1))
            assertFalse(intent.getBooleanExtra("EXTRA_IS_FROM_TUTORIAL_SCREEN", true))
            assertEquals(1, intent.getIntExtra("EXTRA_STARTED_FROM_ANALYTICS_SCREEN", -1))
            // Building the activity from that intent checks that the tab extra is read back into
            // selectedTab.
            assertEquals(tab, Robolectric.buildActivity(LoginSignupActivity::class.java, intent).setup().get().selectedTab)
        }
        // The user is marked authenticated, and the tab is then left and reopened so the screen
        // reads the login state again.
        MondlyUserManager.getInstance().userMemoryDataModel = UserModel(UserState.AUTHENTICATED.value)
        tab(R.id.lessonsTabTextView)
        tab(R.id.statisticsTabTextView)
        assertEquals(View.GONE, v<View>(R.id.notConnectedContainerView).visibility)
        assertEquals(12, (v<View>(R.id.statsHeaderContainerView).layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }

    @Test
    fun dialsShowTheTargetLanguageOnly() {
        // The French row is dated today, yet the dials below equal the Spanish rows alone.
        open(rows + french)
        assertEquals(listOf("18", "6", "2"), listOf(R.id.minValLangItemTextView, R.id.wordsValLangItemTextView, R.id.phrasesValLangItemTextView).map(::text))
        assertEquals(listOf(18f, 6f, 2f), listOf(R.id.circleStatItemMinutesProgressView, R.id.circleStatItemWordsProgressView,
            R.id.circleStatItemPhrasesProgressView).map { v<CircleView>(it).progressValue })
    }

    /** The dots come after the dials' onAnimationFinished. */
    @Test
    fun brainShowsOneDotPerLearnedWordAndThunder() {
        open()
        val brain = v<ViewGroup>(R.id.brainViewAspectContainer)
        // Six tagged dots match the 6 words from the three Spanish rows.
        assertEquals(6, (0 until brain.childCount).count { brain.getChildAt(it).tag == "brainDot" })
        assertEquals(View.GONE, v<View>(R.id.brainLoadingProgressBar).visibility)
        assertTrue(v<LockableScrollView>(R.id.statsScrollViewContainer).isScrollingEnabled())
        assertTrue((v<ImageView>(R.id.animationDrawableImageView).drawable as AnimationDrawable).isRunning)
    }

    @Test
    fun chartDrawsTheWeekWhenScrolledIntoView() {
        open()
        // The chart has no data until its holder is scrolled into view.
        assertNull(v<ChartView>(R.id.chartView).chartData)
        scroll(v<View>(R.id.chartViewHolder).top)
        // The seven days run from three days before today to three after. Day −3 has no row (0),
        // days −2, −1 and 0 hold one 40 each, and the three future days are 0.
        assertEquals(listOf(0, 40, 40, 40, 0, 0, 0), v<ChartView>(R.id.chartView).chartData!!.points)
        assertTrue(text(R.id.dayRowThirdLeftCircleTextView).endsWith("\n${today.minusDays(3).dayOfMonth}"))
        // Both patterns are formatted in the JVM's default locale, the same as the labels are
        // expected to use.
        assertEquals(listOf("EEEE", "d MMM").map { today.format(DateTimeFormatter.ofPattern(it)) },
            listOf(R.id.dayRowCenterLabelTextView, R.id.dayRowCenterValueTextView).map(::text))
    }

    @Test
    fun languagesListNeedsTwoLanguagesWithWords() {
        open()
        val list = v<RecyclerView>(R.id.statisticsLanguageRecyclerView)
        // With only Spanish progress the list gets no adapter.
        assertNull(list.adapter)
        val listeners = scrollListeners()
        repo.addProgress(listOf(french))
        tab(R.id.lessonsTabTextView)
        tab(R.id.statisticsTabTextView)
        // The listener count is unchanged, so leaving and reopening the tab does not register a
        // second scroll listener.
        assertEquals(listeners, scrollListeners())
        assertEquals(2, list.adapter!!.itemCount)
        // Both rows are laid out as children, not only counted by the adapter.
        assertEquals(2, list.childCount)
    }

    @Test
    fun coachMarkShadowsAndSettingsFlag() {
        open()
        val tips = v<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout)
        assertEquals(main.getString(R.string.COACHMARK_STATISTICS), tips.tipText)
        assertTrue(tips.isShown && repo.isCoachmarkFirstStatisticsDone)
        val glow = v<View>(R.id.blueGlow12)
        val y = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        // The tip's content is shifted down by the glow's bottom edge minus the tips layout's top,
        // both measured in window coordinates, so it starts right below the glow.
        assertEquals(y(glow) + glow.height - y(tips), tips.getChildAt(0).translationY.toInt())
        fun shadows(y: Int) = scroll(y).let { listOf(R.id.statisticsHeaderShadowView, R.id.statisticsFooterShadowView).map { v<View>(it).isShown } }
        // At 30 px the view is neither at the top nor at the bottom, so both shadows show.
        assertEquals(listOf(true, true), shadows(30))
        // ScrollView.scrollTo clamps 9999 to the bottom, which hides the footer shadow.
        assertEquals(listOf(true, false), shadows(9999))
        // Back at the top, only the footer shadow remains.
        assertEquals(listOf(false, true), shadows(0))
        v<View>(R.id.avatarHeaderBtn).performClick()
        Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { assertTrue(SettingsActivity.isSettingsScreenOpen) }.destroy()
        // The flag set while SettingsActivity is open is cleared when it is destroyed.
        assertFalse(SettingsActivity.isSettingsScreenOpen)
    }
}
