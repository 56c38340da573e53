/*
 * Holds the last ChartData and an animation fraction. drawChart stores the data and then either
 * draws at full height at once or runs the fraction from 0 to 1 over 600 ms, redrawing each frame.
 * onDraw scales every bar by that fraction.
 */
package com.milevio.app.presentation.customview.chart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.milevio.R
import com.milevio.core.common.listener.ChartAnimationListener

/** Draws one bar per day; the bars grow from the bottom when animated. */
class ChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val barPaint = Paint().apply { color = context.getColor(R.color.colorChartBar) }
    var chartData: ChartData? = null
        private set
    private var fraction = 1f

    fun drawChart(data: ChartData, animate: Boolean, listener: ChartAnimationListener) {
        chartData = data
        if (!animate) {
            fraction = 1f
            invalidate()
            // Here the finished callback comes synchronously; when animated, it comes from
            // onAnimationEnd.
            listener.onChartAnimationFinished()
            return
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener.onChartAnimationFinished()
                }
            })
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until drawChart has supplied data.
        val heights = chartData?.heights ?: return
        val slot = width.toFloat() / heights.size
        // Each bar fills the middle half of its slot. In a 700 px wide view with seven days, slot
        // is 100 and bar 0 spans 25 to 75. A height of 0.5 at fraction 1 in a 200 px tall view
        // puts the top at 100.
        heights.forEachIndexed { i, h ->
            val top = height - h * fraction * height
            canvas.drawRect(slot * i + slot / 4, top, slot * (i + 1) - slot / 4, height.toFloat(), barPaint)
        }
    }
}
