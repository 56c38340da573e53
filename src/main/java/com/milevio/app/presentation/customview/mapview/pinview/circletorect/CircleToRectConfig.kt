/*
 * Holds the two corner radii that the transition moves between; create gives a full circle (half
 * the smaller side) and square corners.
 */
package com.milevio.app.presentation.customview.mapview.pinview.circletorect

/**
 * Corner radii of the circle-to-rect transition: the circle's as a fraction of its smaller side,
 * the rect's in pixels.
 */
data class CircleToRectConfig(val circleRadiusFraction: Float, val rectCornerRadius: Float) {
    companion object {
        fun create() = CircleToRectConfig(0.5f, 0f)
    }
}
