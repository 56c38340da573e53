/*
 * Small view helpers for the shadow logic: a uniform scale, and a test of whether a descendant
 * overlaps a scroll view's viewport.
 */
package com.milevio.app.presentation.customview.shadowscroller

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView

object ShadowScrollerUtils {
    /** Scales a bar slightly while its shadow shows, so that it seems lifted. */
    fun applyShadowScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

    /** True when some part of the view lies inside the scroll view's visible area. */
    fun isViewVisibleInScroll(scrollView: ScrollView, view: View): Boolean {
        val bounds = Rect()
        view.getDrawingRect(bounds)
        // Moves the view's rect into scroll-content coordinates, the same space as scrollY.
        scrollView.offsetDescendantRectToMyCoords(view, bounds)
        // The test is strict overlap, so a view that only touches the viewport's edge counts as
        // hidden.
        return view.isShown && bounds.bottom > scrollView.scrollY && bounds.top < scrollView.scrollY + scrollView.height
    }
}
