/*
 * A process-wide flag that only this object can write; the adapter reads it to block row taps.
 */
package com.milevio.core.ui.adapter

/**
 * Whether a learning unit is being opened from the category picker. While active, rows ignore taps.
 */
object LearningUnitSession {
    var isSessionActive = false
        private set

    fun setActive(active: Boolean) {
        isSessionActive = active
    }
}
