/*
 * Keeps each day's points and scales them against the highest day.
 */
package com.milevio.app.presentation.customview.chart

/**
 * Bar heights (0 to 1) for the chart's days, relative to the best day.
 */
class ChartData(val points: List<Int>, val heights: List<Float>) {
    companion object {
        fun fromStatistics(statistics: List<ChartStatisticsLoader.DayPoints>): ChartData {
            val max = statistics.maxOfOrNull { it.points } ?: 0
            // For example, points 2, 5 and 0 give heights 0.4, 1 and 0. An empty list or all zeros
            // skips the division and yields zero heights.
            return ChartData(statistics.map { it.points }, statistics.map { if (max == 0) 0f else it.points.toFloat() / max })
        }
    }
}
