/*
 * Launches the main activity and checks that it shares the application's data repository. It then
 * saves and prints the screen, switches to Statistics and back, and checks the action bar title
 * and the selected tab each time.
 */
package com.milevio

import android.widget.TextView
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.di.MondlyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** README's start: launches the app, writes target/app-start.png and prints the texts on screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startsOnLessonsAndSwitchesTabs() {
        val activity = AppRunner.start<MainActivity>().get()
        val app = activity.application as MondlyApplication
        assertTrue(MondlyApplication.isAppActive)
        // Checks identity: the activity must hold the very same repository instance as the
        // application.
        assertTrue(app.mondlyDataRepo === activity.dataRepository)
        // The native graphics mode makes this drawing produce real pixels.
        val file = AppRunner.screenshot(activity, "app-start")
        println("Screen written to $file; texts on screen:")
        AppRunner.texts(activity.window.decorView).forEach { println("  $it") }
        val title = activity.findViewById<TextView>(R.id.actionBarTitleTextView)
        assertEquals("Lessons", title.text)

        activity.findViewById<TextView>(R.id.statisticsTabTextView).performClick()
        // Switching tabs posts work, so the test settles before reading the title.
        AppRunner.settle()
        assertEquals("Statistics", title.text)
        assertTrue(activity.findViewById<TextView>(R.id.statisticsTabTextView).isSelected)
        activity.findViewById<TextView>(R.id.lessonsTabTextView).performClick()
        AppRunner.settle()
        assertEquals("Lessons", title.text)
    }
}
