/*
 * Animates a view from its start bounds to its end bounds by calling layout on every frame, while
 * moving its corner radius between a circle and a rect. Both capture methods store bounds and a
 * radius under the companion's keys, and createAnimator reads them back to drive one 0-to-1
 * ValueAnimator. The direction comes from a flag in the companion that every instance shares, so
 * setActive must be called before the transition captures its values.
 */
package com.milevio.app.presentation.customview.mapview.pinview.circletorect

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.view.ViewGroup

/**
 * Shared-element transition that moves a TransitionImageView between two bounds and turns its
 * circle into a rect. While active (on the way back) it turns the rect into a circle instead.
 */
class CircleToRectTransition : Transition() {

    /**
     * With the flag clear, start captures a circle and end captures a rect; with it set, the two
     * swap.
     */
    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues, !isReturnActive)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues, isReturnActive)

    private fun captureValues(values: TransitionValues, circle: Boolean) {
        val view = values.view
        values.values[BOUNDS] = Rect(view.left, view.top, view.right, view.bottom)
        // For a 200x120 view and the default fraction 0.5, the circle radius is 60.
        values.values[RADIUS] = if (circle) minOf(view.width, view.height) * config.circleRadiusFraction else config.rectCornerRadius
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // A view that is present in only one scene gets no animation.
        if (startValues == null || endValues == null) return null
        val view = endValues.view
        val from = startValues.values[BOUNDS] as Rect
        val to = endValues.values[BOUNDS] as Rect
        val fromRadius = startValues.values[RADIUS] as Float
        val toRadius = endValues.values[RADIUS] as Float
        return ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val f = it.animatedValue as Float
                // The conversion truncates toward zero: going from 10 to 15 at f = 0.5 gives 12.
                fun step(a: Int, b: Int) = (a + (b - a) * f).toInt()
                view.layout(step(from.left, to.left), step(from.top, to.top), step(from.right, to.right), step(from.bottom, to.bottom))
                (view as? TransitionImageView)?.cornerRadius = fromRadius + (toRadius - fromRadius) * f
            }
        }
    }

    companion object {
        private const val BOUNDS = "circletorect:bounds"
        private const val RADIUS = "circletorect:radius"

        private var isReturnActive = false
        var config = CircleToRectConfig.create()

        fun setActive(active: Boolean) {
            isReturnActive = active
        }
    }
}
