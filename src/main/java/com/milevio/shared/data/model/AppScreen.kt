/*
 * Identifies the lesson and statistics screens.
 */
package com.milevio.shared.data.model

enum class AppScreen {
    LESSON_SCREEN,
    STATISTICS_SCREEN
}
