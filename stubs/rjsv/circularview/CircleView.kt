/*
 * Stand-in for the circular progress view library (rjsv.circularview), which is not served: a View
 * that draws a track circle and a progress arc, with only the members that the app uses.
 */
package rjsv.circularview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var maximumValue = 100f
        set(value) {
            field = value
            invalidate()
        }

    var progressValue = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(30, 136, 229) }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width / 10f
        trackPaint.strokeWidth = stroke
        arcPaint.strokeWidth = stroke
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawOval(bounds, trackPaint)
        if (maximumValue > 0) canvas.drawArc(bounds, -90f, 360f * (progressValue / maximumValue).coerceAtMost(1f), false, arcPaint)
    }
}
