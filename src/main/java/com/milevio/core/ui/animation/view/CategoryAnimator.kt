/*
 * Stateless helpers that set up ViewAnimator chains: fade and slide for entries, a plain fade for
 * the scroll view, and a scroll listener that ties the action bar's alpha to the scroll distance.
 */
package com.milevio.core.ui.animation.view

import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator

/**
 * The category picker's animations, built on ViewAnimator.
 */
object CategoryAnimator {
    /**
     * Distance in pixels below the resting place that entries start from.
     */
    private const val SLIDE_DISTANCE = 80f

    /** Hides a view (or shows it) before its entry animation. */
    fun prepare(view: View, visible: Boolean) {
        view.alpha = if (visible) 1f else 0f
    }

    /** Fades the view in (or out), sliding it up into place (or down) when slide is set. */
    fun animateIn(view: View, show: Boolean, slide: Boolean, listener: AnimationListener.Stop) {
        // Showing always starts from 0, while hiding starts from the current alpha, so a
        // half-shown view does not jump.
        val animator = ViewAnimator.animate(view).alpha(if (show) 0f else view.alpha, if (show) 1f else 0f)
        if (slide) animator.translationY(if (show) SLIDE_DISTANCE else 0f, if (show) 0f else SLIDE_DISTANCE)
        animator.duration(250).onStop(listener).start()
    }

    /** Fades the scroll view in over the image that the transition brought. */
    fun animateScrollIn(scrollView: ScrollView, imageView: ImageView) {
        ViewAnimator.animate(scrollView).alpha(0f, 1f).duration(200).start()
    }

    /** The action bar and its shadow fade in as the header scrolls away. */
    fun animateActionBar(actionBar: View, shadow: View, closeButton: View, scrollView: ScrollView) {
        // Reaches full opacity at twice the bar height: a 100 px bar at scrollY 50 gives 0.25. The
        // floor of 1 avoids dividing by zero before the bar is laid out.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val alpha = (scrollY / (actionBar.height * 2f).coerceAtLeast(1f)).coerceIn(0f, 1f)
            actionBar.alpha = alpha
            shadow.alpha = alpha
        }
    }
}
