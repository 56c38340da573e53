/*
 * Drives the category picker end to end. It opens the picker from the lessons list with its
 * shared-element transition and recreates it without static state. It covers the completion dialog
 * that applies a pending unit selection, the completion event chosen by unit type, and the
 * estimated-time and completion header. Helpers set the static fields that the picker's callers
 * would set, and every action is followed by settle so posted work has run before any assertion.
 */
package com.milevio

import android.app.ActivityOptions
import android.content.DialogInterface.*
import android.view.*
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import com.milevio.AppRunner.settle
import com.milevio.AppRunner.texts
import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.presentation.activity.*
import com.milevio.app.presentation.activity.CategoryPickerActivity.Companion as P
import com.milevio.app.presentation.di.MondlyApplication
import com.milevio.core.ui.adapter.LearningUnitAdapter
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.data.model.LearningUnitType.*
import com.milevio.shared.presentation.model.lessons.category.CategoryRepository
import kotlinx.android.synthetic.main.activity_category_lesson_picker_layout.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * The direct children of a view group, in index order.
 */
private val ViewGroup.kids get() = (0 until childCount).map { getChildAt(it) }

/** The category picker, its retarget dialog and their rules. */
@RunWith(RobolectricTestRunner::class)
class CategoryPickerTest {

    /**
     * Adds one Spanish LESSON progress record for each unit id to the running app's repository.
     */
    private fun done(vararg units: Int) = (MondlyApplication.appContext as MondlyApplication).mondlyDataRepo
        .addProgress(units.map { LearningUnitProgress("es", it, "LESSON", "2024-05-01", 5, 10) })

    /** Starts the app, taps Hello's image in the lessons list and starts the picker it asks for. */
    private fun open(): ActivityController<CategoryPickerActivity> {
        val main = AppRunner.start<MainActivity>().get()
        // Recorded after launch. The 33 shown later means the picker reads progress when it opens.
        done(201)
        // mapNotNull skips rows without a category image, so index 1 is the second category row.
        main.findViewById<ViewGroup>(R.id.expandableLessonsRecyclerView).kids
            .mapNotNull { it.findViewById<View>(R.id.categoryImageView) }[1].performClick() // Hello
        // Glide loads on its own threads.
        repeat(300) { if (shadowOf(main).peekNextStartedActivity() == null) settle(1) }
        // Taking the started activity's intent and options here lets the test build the picker the
        // way the system would.
        val started = shadowOf(main).nextStartedActivityForResult
        val picker = buildActivity(CategoryPickerActivity::class.java, started.intent, started.options)
        // Robolectric ignores the options' scene transition; on Android, ActivityThread sets this.
        ReflectionHelpers.setField(picker.get(), "mSceneTransitionInfo", ActivityOptions.fromBundle(started.options).sceneTransitionInfo)
        // setup runs only after the field is set, so the entering picker sees the transition.
        return picker.setup().also { settle() }
    }

    /** Resumes the picker after what a finished unit's caller sets. */
    private fun ActivityController<*>.resumeAfter(type: LearningUnitType) {
        // Both pending flags are set so the test can later check that the picker clears them.
        MainActivity.setLessonCompletePending(true)
        PeriodicLessonActivity.setLessonCompletePending(true)
        P.lessonType = type
        P.shouldTrackCompletion = true
        // Pausing and then resuming stands in for returning from the finished unit.
        pause().resume()
        settle()
    }

    /**
     * With no dialog shown, getLatestAlertDialog gives null and this call throws.
     */
    private fun press(button: Int) = getLatestAlertDialog().getButton(button).performClick().also { settle() }

    private fun logs() = ShadowLog.getLogsForTag("MondlyAnalytics").map { it.msg }

    /**
     * NO_POSITION when no unit is expanded.
     */
    private val CategoryPickerActivity.expanded get() = (categoryLearningUnitsRecyclerView.adapter as LearningUnitAdapter).expandedPosition

    @Test
    fun opensFromLessonsListAndCloses() {
        val a = open().get()
        // The open event carries id 2, the id of the tapped category.
        assertTrue(logs().any { it.startsWith("CATEGORY_OPEN") && " id=2 " in it })
        val image = a.categoryFullScreenCircleRectImageView
        // This is the same drawable instance shared through the companion, not a reloaded copy.
        assertSame(P.categoryDrawable!!, image.drawable)
        assertEquals(0f, image.cornerRadius) // the transition made the circle a rect
        assertEquals("[Hello, 5 words, 2 phrases, Estimated time: 60 min]", texts(a.categoryHeaderCardView).toString())
        // Both bars show 1 of 3 units finished: 1 * 100 / 3 = 33.
        assertEquals(listOf(33, 33), listOf(a.headerCategoryProgressBar.progress, a.actionBarCategoryProgressBar.progress))
        val list = a.categoryLearningUnitsRecyclerView
        assertEquals(2 * 72 + 3 * 56, list.layoutParams.height)
        assertEquals("[[Greetings, Done], [Polite words], [Meeting a friend]]", list.kids.map { texts(it) }.toString())
        list.kids[1].performClick()
        settle()
        // Tapping the second row expands it and shows that unit's words and phrases.
        assertEquals("[Polite words, gracias, por favor]", texts(list.kids[1]).toString())

        a.closeMenuImageView.performClick()
        settle()
        // Closing finishes the picker and clears both the static selection and the drawable.
        assertTrue(a.isFinishing && P.selectedCategory == null && P.categoryDrawable == null)
    }

    @Test
    fun recreatedInANewProcessLoadsTheCategoryAgain() {
        val picker = open()
        // Clearing all four companion fields mimics a new process, so the recreated picker must
        // load its category again by itself.
        with(P) { selectedCategory = null; categoryDrawable = null; categoryDbId = 0; categoryKind = 0 } // as in a new process
        val a = picker.recreate().get().also { settle() }
        assertEquals("[Hello, 5 words, 2 phrases, Estimated time: 60 min]", texts(a.categoryHeaderCardView).toString())
        assertNotNull(a.categoryFullScreenCircleRectImageView.drawable)
        assertEquals(3, a.categoryLearningUnitsRecyclerView.childCount)
    }

    @Test
    fun completionShowsRetargetDialogThatAppliesPendingSelectionOnce() {
        val picker = open()
        val a = picker.get()
        // Queues a selection. The later positive answer expands position 2, so position 2 is its
        // target.
        P.setPendingSelection(2, 0, 0)
        picker.resumeAfter(VOCABULARY)
        // The first completion consumes both flags set by resumeAfter.
        assertFalse(MainActivity.isLessonCompletePending || PeriodicLessonActivity.isLessonCompletePending)
        assertTrue(logs().last().endsWith("VOCABULARY_COMPLETE_AUTO screen=TRACKING_SCREEN_MAIN_CATEGORY"))
        // Cancelling answers neither way, so the selection stays pending.
        getLatestAlertDialog().cancel()
        settle()
        assertEquals(NO_POSITION, a.expanded) // kept pending
        picker.resumeAfter(LESSON)
        press(BUTTON_POSITIVE)
        assertEquals(2, a.expanded)
        a.categoryLearningUnitsRecyclerView.kids[2].performClick() // collapses it
        picker.resumeAfter(LESSON)
        // Once the selection has been applied, the negative answer leaves the unit collapsed: the
        // pending selection applies only once.
        press(BUTTON_NEGATIVE)
        assertEquals(NO_POSITION, a.expanded)

        a.onBackPressed()
        settle()
        // Back also clears the static selection.
        assertTrue(a.isFinishing && P.selectedCategory == null)
    }

    @Test
    fun completionTypeByUnitTypeElseDaily() {
        // Built with no intent and no selection, so only the completion path runs.
        val picker = buildActivity(CategoryPickerActivity::class.java).setup()
        // For each unit type, the event name is read from between EVENT_ and _COMPLETE in the last
        // analytics message.
        val names = values().map { picker.resumeAfter(it); logs().last().substringAfter("EVENT_").substringBefore("_COMPLETE") }
        // One name for each LearningUnitType value, in declaration order.
        assertEquals("[LESSON, VOCABULARY, CONVERSATION, DAILY, WEEKLY, MONTHLY]", names.toString())
    }

    @Test
    fun estimatedTimeFallbacksAndCheckmarkWhenComplete() {
        // Sets the companion selection the way the lessons list would, then builds a picker with
        // no intent.
        fun picker(id: Int) = with(P) {
            selectedCategory = CategoryRepository.getCategoryList()!!.first { it.categoryType.id == id }
            categoryDbId = id
            categoryKind = selectedCategory!!.kind.id
            buildActivity(CategoryPickerActivity::class.java).setup().get()
        }
        // 1 daily, 2 HELLO, 3 has its own 90, 4 a course
        val times = listOf(1, 2, 3, 4).map { picker(it).estimatedTimeHeaderTextView.text.toString() }
        assertEquals((listOf(120, 60, 90, 480)).map { "Estimated time: $it min" }, times)
        // After these two units are finished the action bar expects 100, which the progress rule
        // gives only when every unit of category 3 is finished.
        done(301, 302)
        val a = picker(3)
        val views = listOf(a.categoryCompleteCheckmarkView, a.estimatedTimeHeaderTextView, a.headerCategoryProgressBar)
        // In a completed category the checkmark replaces the estimated time and the header bar,
        // and both of those are hidden with INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), views.map { it.visibility })
        assertEquals(100, a.actionBarCategoryProgressBar.progress)
    }
}
