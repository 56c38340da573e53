/*
 * Checks StepProgress step counting under Robolectric: steps advance toward a fixed count,
 * progress is reported on a 0–1000 scale, and the state survives a save and restore through a real
 * Parcel. The helper animate advances the paused main looper by one second, so each step's
 * animation finishes before progress is read.
 */
package com.milevio

import android.os.Parcel
import android.os.Parcelable
import android.os.Looper
import android.util.SparseArray
import com.milevio.app.presentation.viewhelper.conversation.views.StepProgress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StepProgressTest {

    private fun indicator(view: StepProgress) = view.findViewById<StepProgress.ProgressIndicatorWithStep>(R.id.progressIndicator)

    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun stepsAdvanceWithinTheCountAndSurviveSaveRestore() {
        val view = StepProgress(RuntimeEnvironment.getApplication())
        view.setStepCount(4)
        view.nextStep(); animate()
        view.nextStep(); animate()
        // Two of four steps give 2 / 4 × 1000 = 500.
        assertEquals(500, indicator(view).progress)
        view.setStep(5)
        // Step 5 is past the count of 4, so the step stays at 2.
        assertEquals(2, indicator(view).currentStep)
        view.setStep(3)
        // Step 3 of 4 gives 750 without calling animate.
        assertEquals(750, indicator(view).progress)

        val states = SparseArray<Parcelable>()
        // saveHierarchyState stores state only for views with an id, keyed by that id, so both
        // views get 7.
        view.id = 7
        view.saveHierarchyState(states)
        val parcel = Parcel.obtain()
        // Writing to and reading from a Parcel exercises the saved state's CREATOR, not just the
        // object in memory.
        parcel.writeParcelable(states[7], 0)
        parcel.setDataPosition(0)
        val restored = StepProgress(RuntimeEnvironment.getApplication())
        restored.id = 7
        restored.restoreHierarchyState(SparseArray<Parcelable>().apply { put(7, parcel.readParcelable(javaClass.classLoader)) })
        assertEquals(4, indicator(restored).stepsCount)
        assertEquals(3, indicator(restored).currentStep)

        restored.nextStep(); animate()
        restored.nextStep(); animate()
        // From step 3, the second nextStep would pass the count of 4, so the step stops at 4 and
        // progress at 1000.
        assertEquals(4, indicator(restored).currentStep)
        assertEquals(1000, indicator(restored).progress)
    }
}
