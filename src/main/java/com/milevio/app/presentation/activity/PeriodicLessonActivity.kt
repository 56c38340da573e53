/*
 * Keeps a process-wide flag saying whether a periodic lesson completion still waits to be
 * reported.
 */
package com.milevio.app.presentation.activity

import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity

/**
 * The screen of the periodic (weekly and monthly) lessons. It keeps whether a completion still
 * waits to be reported.
 */
class PeriodicLessonActivity : BaseActivity(Language.NONE) {
    companion object {
        /**
         * Held in the companion, so the flag outlives any one screen and only
         * setLessonCompletePending changes it.
         */
        private var lessonCompletePending = false
        val isLessonCompletePending get() = lessonCompletePending

        fun setLessonCompletePending(pending: Boolean) {
            lessonCompletePending = pending
        }
    }
}
