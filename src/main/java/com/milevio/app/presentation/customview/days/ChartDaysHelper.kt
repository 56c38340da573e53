/*
 * Labels the same seven days as ChartStatisticsLoader.chartDays, so the circles line up with the
 * chart bars. Names are given in the screen's first locale.
 */
package com.milevio.app.presentation.customview.days

import android.app.Activity
import android.widget.TextView
import com.milevio.app.presentation.customview.chart.ChartStatisticsLoader
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle

/**
 * Writes the chart's day row: weekday and day of month in the seven circles (three days before
 * today to three after), today's weekday and date in the centre. The first setup fades them in.
 */
object ChartDaysHelper {
    fun setupChartDays(activity: Activity, circleViews: List<TextView>, streakDaysView: TextView?, centerLabelView: TextView, centerDateView: TextView, isFirstSetup: Boolean) {
        val locale = activity.resources.configuration.locales[0]
        val today = LocalDate.now()
        // zip stops at the shorter list, so with fewer than seven views the later days get no
        // label.
        ChartStatisticsLoader.chartDays(today).zip(circleViews).forEach { (day, view) ->
            view.text = "${day.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)}\n${day.dayOfMonth}"
        }
        centerLabelView.text = today.dayOfWeek.getDisplayName(TextStyle.FULL, locale)
        // The pattern gives the day number followed by the short month name in that locale.
        centerDateView.text = today.format(DateTimeFormatter.ofPattern("d MMM", locale))
        // Later setups change only the text, with no fade.
        if (isFirstSetup) (circleViews + centerLabelView + centerDateView).forEach {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(300).start()
        }
    }
}
