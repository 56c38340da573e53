/*
 * Tints the overlay with the colour at a new alpha; ColorUtils replaces only the alpha byte, so
 * 128 gives half transparency.
 */
package com.milevio.core.ui.util

import android.view.View
import android.widget.ImageView
import androidx.core.graphics.ColorUtils

object BlurOverlayHelper {
    /** Lays the overlay colour, at the given alpha (0 to 255), over the bar that covers the image. */
    fun showOverlay(imageView: ImageView, overlayView: View, overlayColor: Int, alpha: Int) {
        overlayView.setBackgroundColor(ColorUtils.setAlphaComponent(overlayColor, alpha))
    }
}
