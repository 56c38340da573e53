/*
 * Checks that moving the app to the background and back logs the matching analytics events and
 * syncs progress in both directions with the sync server.
 */
package com.milevio

import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.data.remote.UserDataSyncServer
import com.milevio.app.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppLifecycleTest {

    private fun logged(event: String) = ShadowLog.getLogsForTag("MondlyAnalytics").count { it.msg.startsWith(event) }

    @Test
    fun backgroundAndForegroundLogAndSyncProgressBothWays() {
        val controller = AppRunner.start<MainActivity>()
        val repository = controller.get().dataRepository
        // One record exists only on the device and one only on the server, so a two-way sync must
        // end with both records on each side.
        val local = LearningUnitProgress("es", 201, "LESSON", "2026-12-01", 5, 40)
        val remote = LearningUnitProgress("es", 301, "LESSON", "2026-12-02", 6, 50)
        repository.addProgress(listOf(local))
        UserDataSyncServer.sync(repository.userId, listOf(remote))

        controller.pause().stop()
        AppRunner.settle()
        assertEquals(1, logged("APP_BACKGROUND"))
        // Counted before resuming, because starting the activity may already have logged
        // foreground events.
        val foregroundsBefore = logged("APP_FOREGROUND")

        controller.start().resume()
        AppRunner.settle()
        assertEquals(foregroundsBefore + 1, logged("APP_FOREGROUND"))
        assertEquals(setOf(local, remote), repository.getProgress().toSet())
        // Syncing an empty list returns the server's records, which must now include the device's
        // record as well.
        assertTrue(UserDataSyncServer.sync(repository.userId, emptyList()).containsAll(listOf(local, remote)))
    }
}
