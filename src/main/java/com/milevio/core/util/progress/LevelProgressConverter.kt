package com.milevio.core.util.progress

/**
 * Each level takes POINTS_PER_LEVEL points; the progress is the part of the current level reached, 0 to 100.
 */
object LevelProgressConverter {
    const val POINTS_PER_LEVEL = 100

    fun toLevel(totalPoints: Int): Int = totalPoints / POINTS_PER_LEVEL + 1

    /**
     * Example: 250 points give level 3 and progress 50, and 0 points give level 1 and 0.
     */
    fun toProgress(totalPoints: Int): Int = (totalPoints % POINTS_PER_LEVEL) * 100 / POINTS_PER_LEVEL
}
