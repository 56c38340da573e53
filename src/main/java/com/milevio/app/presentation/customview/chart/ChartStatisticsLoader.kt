/*
 * Sums the target language's finished-unit points for each chart day on the IO dispatcher.
 */
package com.milevio.app.presentation.customview.chart

import com.milevio.app.data.repository.MondlyDataRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate

/**
 * Points of the target language for the chart's seven days, from three days before today to
 * three days after it (days to come have none).
 */
object ChartStatisticsLoader {

    data class DayPoints(val date: LocalDate, val points: Int)

    suspend fun loadStatistics(repository: MondlyDataRepository): List<DayPoints> = withContext(Dispatchers.IO) {
        val rows = repository.getProgress(repository.targetLanguage)
        /**
         * Matches by text because LocalDate.toString gives yyyy-MM-dd, the form stored in the
         * rows. A day with no rows sums to 0.
         */
        chartDays(LocalDate.now()).map { day -> DayPoints(day, rows.filter { it.date == day.toString() }.sumOf { it.points }) }
    }

    /**
     * Seven days, with today at index 3.
     */
    fun chartDays(today: LocalDate): List<LocalDate> = (-3L..3L).map { today.plusDays(it) }
}
