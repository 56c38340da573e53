/*
 * Sums points over the progress rows to get level and total, and counts the streak from the row
 * dates. computeLevelInfo takes today as a parameter, so it does not depend on the clock.
 */
package com.milevio.core.util.stats.compute.progress

import com.milevio.app.data.model.db.user.LearningUnitProgress
import com.milevio.app.presentation.di.MondlyApplication
import com.milevio.core.util.progress.LevelProgressConverter
import java.time.LocalDate

/**
 * Level, points and streak of the current target language, from the user's finished units.
 */
object LevelStatistics {

    data class LevelInfo(val level: Int, val totalPoints: Int, val streakDays: Int)

    fun getCurrentLevelInfo(): LevelInfo? {
        /**
         * Returns null when the application context is not the application class.
         */
        val repository = (MondlyApplication.appContext as? MondlyApplication)?.mondlyDataRepo ?: return null
        return computeLevelInfo(repository.getProgress(repository.targetLanguage), LocalDate.now())
    }

    fun computeLevelInfo(rows: List<LearningUnitProgress>, today: LocalDate): LevelInfo {
        val totalPoints = rows.sumOf { it.points }
        // Dates are matched as ISO strings. Example: rows for today and yesterday but not the day
        // before give a streak of 2, and no row for today gives 0.
        return LevelInfo(LevelProgressConverter.toLevel(totalPoints), totalPoints, streakDays(rows.map { it.date }.toSet(), today))
    }

    /** Consecutive days with a finished unit, counted back from today. */
    private fun streakDays(days: Set<String>, today: LocalDate): Int =
        generateSequence(today) { it.minusDays(1) }.takeWhile { it.toString() in days }.count()
}
