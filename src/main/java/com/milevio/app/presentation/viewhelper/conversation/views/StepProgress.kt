/*
 * Shows a bar split into evenly spaced steps. A FrameLayout inflates a layout holding a
 * ProgressIndicatorWithStep, a ProgressBar whose max is 1000. Each step fills an equal share of
 * that max. nextStep animates the fill from the previous step's share to the next one, while
 * setStep jumps straight to a share. The inner bar draws a separator at the left edge of each step
 * reached so far. Step count and current step are saved in SavedState and restored from it across
 * state restoration.
 */
package com.milevio.app.presentation.viewhelper.conversation.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.milevio.R
import kotlin.math.roundToInt

/**
 * A view for steps progress indicator. All steps are evenly spaced. <br/>
 * Use [setStepCount] to set total count of steps in this view. <br/>
 * Use [nextStep] to set view to next step.<br/>
 * Use [setStep] to directly set current step. <br/>
 * */
class StepProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val progressIndicator: ProgressIndicatorWithStep

    init {
        View.inflate(context, R.layout.step_progress_indicator, this)
        progressIndicator = findViewById(R.id.progressIndicator)
        // A large max keeps step shares fine-grained, e.g. 3 steps put step 1 at 333.
        progressIndicator.max = 1000
    }

    fun nextStep() {
        // Once the last step is reached, further calls do nothing.
        if (progressIndicator.currentStep >= progressIndicator.stepsCount) return
        progressIndicator.currentStep++
        val from =
            ((progressIndicator.currentStep.toFloat() - 1) / progressIndicator.stepsCount) * progressIndicator.max
        // Example with stepsCount 4, moving from step 1 to step 2: from = 1/4*1000 = 250 and to =
        // 2/4*1000 = 500, animated over 500 ms.
        val to =
            (progressIndicator.currentStep.toFloat() / progressIndicator.stepsCount) * progressIndicator.max
        ValueAnimator.ofFloat(from, to).apply {
            duration = 500
            interpolator = LinearInterpolator()
        }.apply {
            addUpdateListener {
                // Each animated float is rounded to the nearest integer progress value.
                progressIndicator.progress = (it.animatedValue as Float).roundToInt()
            }
            progressIndicator.invalidate()
            start()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // Going through the setter clamps a saved count below 1 up to 1.
            progressIndicator.stepsCount = state.stepsCount
            progressIndicator.currentStep = state.currentStep
        } else super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = SavedState(super.onSaveInstanceState()!!)
        savedState.stepsCount = progressIndicator.stepsCount
        savedState.currentStep = progressIndicator.currentStep
        return savedState
    }

    fun setStep(step: Int) {
        // Only the upper bound is checked. For example, stepsCount 4 and setStep(3) gives progress
        // round(3/4*1000) = 750.
        if (step > progressIndicator.stepsCount) return
        progressIndicator.currentStep = step
        progressIndicator.progress =
            ((progressIndicator.currentStep.toFloat() / progressIndicator.stepsCount) * progressIndicator.max).roundToInt()
    }

    fun setStepCount(stepCount:Int){
        progressIndicator.stepsCount = stepCount
    }

    /**
     * The step count is written after the parent state and before the current step, and the Parcel
     * constructor must read them in that same order.
     */
    private class SavedState : View.BaseSavedState {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Same defaults as the indicator's own fields.
         */
        var stepsCount = 1
        var currentStep = 0

        constructor(source: Parcel) : super(source) {
            stepsCount = source.readInt()
            currentStep = source.readInt()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(stepsCount)
            out.writeInt(currentStep)
        }
    }

    class ProgressIndicatorWithStep @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : ProgressBar(context, attrs, defStyleAttr, defStyleRes) {

        private val separatorRect = Rect()
        private val separatorPaint = Paint()
        var stepsCount: Int = 1
            set(value) {
                // Clamping to at least 1 keeps the divisions by stepsCount from dividing by zero.
                // Both 0 and -2 become 1.
                field = if (value <= 1) 1 else value
            }
        /**
         * Not clamped, and onDraw draws one separator for each step up to this value.
         */
        var currentStep: Int = 0

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            separatorPaint.color =
                ContextCompat.getColor(context, R.color.view_progress_step_separate_step)
            (1..currentStep).forEach {
                val i = it - 1
                // Uses integer division, so width 1000 with 3 steps puts separators at 0, 333 and
                // 666.
                val left = (width / stepsCount) * i
                separatorRect.set(
                    left,
                    0,
                    left + resources.getDimensionPixelSize(R.dimen.view_progress_step_width_separate),
                    height
                )
                canvas?.drawRect(separatorRect, separatorPaint)
            }
        }
    }

}
