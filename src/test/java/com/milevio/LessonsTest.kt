/*
 * Covers the main activity's lessons screen: progress counts and the daily pick, expanded
 * categories kept across a restart, and a launch cut short while the list loads. It also covers
 * search, the migration of an old expanded list, the More courses button, first-use tips,
 * right-to-left layout and scroll shadows. Helpers read the shown texts from the list and find
 * rows by text. Each test starts the app through AppRunner and settles after every action.
 */
package com.milevio

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.activity.MoreCoursesActivity
import com.milevio.app.presentation.customview.tipsview.TipsLayout
import com.milevio.app.presentation.di.MondlyApplication
import com.milevio.shared.presentation.utils.tips.LessonsTipsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

/**
 * The tall h1200dp screen lets the list lay out many rows at once, which matters because only the
 * texts of laid-out rows can be read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class LessonsTest {

    /**
     * Read from the current Application on every use, because Robolectric builds a new one for
     * each test.
     */
    private val repository get() = (RuntimeEnvironment.getApplication() as MondlyApplication).mondlyDataRepo

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.expandableLessonsRecyclerView)

    private fun MainActivity.texts() = AppRunner.texts(list())

    /**
     * Returns the first laid-out row whose texts include the given text, and throws
     * NoSuchElementException when no row does.
     */
    private fun MainActivity.row(text: String) = list().let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppRunner.texts(it).contains(text) }
    }

    /** A tip's text lies between the action bar and the bottom navigation bar in the window. */
    private fun MainActivity.assertReadable(tip: TipsLayout) {
        // The window y coordinate of a view's top edge.
        val y = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        val text = tip.getChildAt(0)
        val bar = findViewById<View>(R.id.actionBarView)
        println("Tip text at window y ${y(text)}..${y(text) + text.height}; action bar ends at ${y(bar) + bar.height}")
        // The tip must be shown, its text must start at or below the action bar's bottom edge, and
        // it must end at or above the top of the bottom bar.
        assertTrue(tip.isShown && y(text) >= y(bar) + bar.height && y(text) + text.height <= y(findViewById(R.id.bottomNavigationBar)))
    }

    /**
     * Records are dated today and use the Spanish language code, as the other tests do.
     */
    private fun finish(vararg units: Pair<Int, String>) = repository.addProgress(units.map { LearningUnitProgress("es", it.first, it.second, LocalDate.now().toString(), 5, 40) })

    @Test
    fun listShowsProgressMarksFirstLessonAndKeepsExpandedCategories() {
        // Two units of one category are finished before launch, so that row is expected to read 2
        // of 3 done.
        finish(201 to "LESSON", 202 to "VOCABULARY")
        val controller = AppRunner.start<MainActivity>()
        val activity = controller.get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lessonsLoadingProgressBar).visibility)
        assertTrue(activity.texts().contains("2 of 3 done"))
        // Exactly one of the two daily titles is shown, because only today's pick is listed.
        assertEquals(1, activity.texts().count { it == "Morning coffee" || it == "At the market" })
        assertTrue(activity.row("Travel course").findViewById<View>(R.id.categoryLockImageView).isShown)
        activity.row("Hello").performClick()
        AppRunner.settle()
        // The first unfinished unit of the expanded category is labelled Start here.
        assertEquals("Start here", activity.row("Meeting a friend").findViewById<TextView>(R.id.learningUnitStateTextView).text)
        assertEquals("Done", activity.row("Polite words").findViewById<TextView>(R.id.learningUnitStateTextView).text)

        controller.pause().stop().destroy()
        // Destroying the activity saves which rows were expanded: positions 0 and 1 were, the
        // other two were not.
        assertTrue(repository.lessonsScrollState.expandedPositions!!.contentEquals(booleanArrayOf(true, true, false, false)))
        // start clears the holder's cached list, so this launch rebuilds the list and restores the
        // saved expanded rows.
        val again = AppRunner.start<MainActivity>()
        // A pause and resume on the new activity must keep Hello expanded and still list a single
        // daily lesson.
        again.pause().resume()
        AppRunner.settle()
        assertTrue(again.get().texts().contains("Meeting a friend"))
        assertEquals(1, again.get().texts().count { it == "Morning coffee" || it == "At the market" })
    }

    @Test
    fun leavingWhileTheListLoadsTouchesNoGoneView() {
        val errors = mutableListOf<Throwable>()
        // Exceptions thrown by posted work on this thread are collected instead of ending the
        // test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
        // The activity is destroyed before start's settle runs the loading work, and that work
        // must then leave the destroyed views alone.
        AppRunner.start<MainActivity> { create().start().pause().stop().destroy() }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun searchFiltersWithoutDiacriticsAndCancelRestores() {
        val activity = AppRunner.start<MainActivity>().get()
        val field = activity.findViewById<EditText>(R.id.searchLessonsEditText)
        field.requestFocus()
        // Accents are ignored, and a unit can match through any of its searched texts, not only
        // its title: Morning coffee is expected to match.
        field.setText("cafe")
        AppRunner.settle()
        assertTrue(activity.texts().containsAll(listOf("Daily lessons", "Morning coffee", "Food and drinks", "At the café")))
        assertFalse(activity.texts().any { it in listOf("Hello", "At the market", "Travel course") })
        field.setText("xyz")
        AppRunner.settle()
        // A search with no match leaves no text shown in the list.
        assertEquals(emptyList<String>(), activity.texts())

        // A touch at (5, 900), away from the field, is expected to clear the field's focus.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, 900f, 0))
        assertFalse(field.hasFocus())
        // Cancel empties the field, and the full list comes back.
        activity.findViewById<View>(R.id.searchBtnCancelTextView).performClick()
        AppRunner.settle()
        assertTrue(activity.texts().contains("Hello"))
    }

    @Test
    fun oldExpandedListIsMigratedOnceByIdAndBySlug() {
        // commit writes synchronously, so the old set is stored before the app starts. The set
        // names one category by id and one by slug.
        RuntimeEnvironment.getApplication().getSharedPreferences("hybrid_prefs", 0).edit().putStringSet("expanded_list", setOf("3", "basics-hello")).commit()
        val texts = AppRunner.start<MainActivity>().get().texts()
        // Both named categories open expanded, while the daily category stays collapsed.
        assertTrue(texts.containsAll(listOf("Greetings", "At the café")))
        assertFalse(texts.contains("Morning coffee"))
        // The finished flag keeps the migration from running a second time.
        assertTrue(repository.isMigrationFromHybridExpandedListFinished)
    }

    @Test
    fun moreCoursesOpensTheCourses() {
        val activity = AppRunner.start<MainActivity>().get()
        activity.findViewById<View>(R.id.moreCoursesCircleBtn).performClick()
        // The click started another activity, and its recorded intent builds the courses screen.
        val intent = shadowOf(activity).nextStartedActivity
        val courses = Robolectric.buildActivity(MoreCoursesActivity::class.java, intent).setup().get()
        assertTrue(AppRunner.texts(courses.window.decorView).containsAll(listOf("Spanish", "French", "German")))
    }

    @Test
    fun tipsShowOnFirstUseOnly() {
        val activity = AppRunner.start<MainActivity>().get()
        val coachMark = activity.findViewById<TipsLayout>(R.id.mainActivityCoachMarkTipsTipsLayout)
        assertEquals(activity.getString(R.string.COACHMARK_MORE_COURSES), coachMark.tipText)
        // The coach mark and its done flag both appear on the first launch.
        assertTrue(coachMark.isShown && repository.isCoachmarkFirstLessonsDone)
        val root = activity.findViewById<android.view.ViewGroup>(R.id.lessonsRootLayout)
        // The lessons tip must be the only TipsLayout among the lessons root's direct children.
        val lessonsTip = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<TipsLayout>().single()
        assertEquals(activity.getString(R.string.LESSONS_TIP), lessonsTip.tipText)
        activity.assertReadable(lessonsTip)
        // Clicking the tip runs its close callback, which requests a list refresh.
        lessonsTip.performClick()
        assertTrue(LessonsTipsManager.shouldRefreshLessonsList())
        activity.findViewById<View>(R.id.statisticsTabTextView).performClick()
        AppRunner.settle()
        val statisticsTip = activity.findViewById<TipsLayout>(R.id.statisticsTipsView)
        assertEquals(activity.getString(R.string.STATISTICS_TIP), statisticsTip.tipText)
        activity.assertReadable(statisticsTip)

        val again = AppRunner.start<MainActivity>()
        // A second launch must already have consumed the refresh request and must show no coach
        // mark.
        assertFalse(LessonsTipsManager.shouldRefreshLessonsList())
        assertFalse(again.get().findViewById<View>(R.id.mainActivityCoachMarkTipsTipsLayout).isShown)
    }

    @Test
    fun rightToLeftMotherLanguageMirrorsTheSearchBar() {
        // Set before launch, so the screen is built for an Arabic mother language.
        repository.motherLanguage = Language.ARABIC
        val activity = AppRunner.start<MainActivity>().get()
        // The root, the search text and the Cancel button all follow the right-to-left direction.
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById<View>(R.id.lessonsRootLayout).layoutDirection)
        assertEquals(View.TEXT_DIRECTION_RTL, activity.findViewById<View>(R.id.searchLessonsEditText).textDirection)
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById<View>(R.id.searchBtnCancelTextView).layoutDirection)
    }

    @Test
    @Config(qualifiers = "h400dp")
    fun scrolledListShowsShadows() {
        // The short h400dp screen makes the list, once Hello is expanded, taller than its view.
        val activity = AppRunner.start<MainActivity>().get()
        activity.row("Hello").performClick()
        AppRunner.settle()
        // The bottom shadow shows while more content lies below the visible part of the list.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lessonsNavigationBarShadowView).visibility)
        // Scrolling 2000 px reaches the end of the list: the header shadow appears and the bottom
        // shadow goes away.
        activity.list().scrollBy(0, 2000)
        AppRunner.settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lessonsHeaderShadowView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lessonsNavigationBarShadowView).visibility)
    }
}
