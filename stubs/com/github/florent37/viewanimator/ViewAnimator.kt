/*
 * Stand-in for the ViewAnimator library (com.github.florent37.viewanimator), which is not served
 * here: the calls that the app makes, done with android.animation.
 */
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

interface AnimationListener {
    fun interface Stop {
        fun onStop()
    }
}

class ViewAnimator private constructor(private val views: Array<out View>) {
    private val animators = mutableListOf<Animator>()
    private var duration = 300L
    private var startDelay = 0L
    private var stopListener: AnimationListener.Stop? = null

    /**
     * Each property is animated between exactly one start and one end value, whereas the library's
     * alpha and translationY take any number of values.
     */
    private fun property(name: String, from: Float, to: Float) = apply {
        views.forEach { animators.add(ObjectAnimator.ofFloat(it, name, from, to)) }
    }

    fun alpha(from: Float, to: Float) = property("alpha", from, to)

    fun translationY(from: Float, to: Float) = property("translationY", from, to)

    fun duration(duration: Long) = apply { this.duration = duration }

    fun startDelay(startDelay: Long) = apply { this.startDelay = startDelay }

    fun onStop(listener: AnimationListener.Stop) = apply { stopListener = listener }

    fun start(): AnimatorSet = AnimatorSet().apply {
        playTogether(animators)
        duration = this@ViewAnimator.duration
        startDelay = this@ViewAnimator.startDelay
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                stopListener?.onStop()
            }
        })
        start()
    }

    companion object {
        fun animate(vararg views: View) = ViewAnimator(views)
    }
}
