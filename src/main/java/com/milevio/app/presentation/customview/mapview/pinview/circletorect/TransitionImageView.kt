/*
 * An ImageView that is clipped to a rounded-rect outline, which is recomputed on each
 * invalidateOutline; the transition sets cornerRadius on every frame.
 */
package com.milevio.app.presentation.customview.mapview.pinview.circletorect

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/**
 * An ImageView clipped to rounded corners. A negative cornerRadius makes it a circle.
 */
class TransitionImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    var cornerRadius = -1f
        set(value) {
            field = value
            // Without this call, the outline keeps the old radius until something else invalidates
            // it.
            invalidateOutline()
        }

    init {
        scaleType = ScaleType.CENTER_CROP
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // A 100x60 view with the default -1 gets a radius of 30, which gives a pill or a
                // circle.
                val radius = if (cornerRadius < 0) minOf(view.width, view.height) / 2f else cornerRadius
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }
}
