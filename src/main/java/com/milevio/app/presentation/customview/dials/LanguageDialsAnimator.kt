/*
 * Sets each dial's maximum from the content, then drives all six views through one fraction. The
 * fraction is either 1 right away or runs from 0 to 1 over 800 ms.
 */
package com.milevio.app.presentation.customview.dials

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.widget.TextView
import com.milevio.R
import com.milevio.app.data.db.ResourceDatabase
import com.milevio.core.util.stats.compute.progress.LanguageProgressCalculator
import rjsv.circularview.CircleView

/**
 * Writes minutes, words and phrases and fills their dials: minutes towards the next full hour,
 * words and phrases against all that the content offers in the language. A change counts up
 * from zero; otherwise the values are set at once.
 */
object LanguageDialsAnimator {
    fun animateDials(context: Context, progress: LanguageProgressCalculator.LanguageProgress, minutesValueTextView: TextView, minutesLabelTextView: TextView, wordsTextView: TextView, phrasesTextView: TextView, minutesCircleView: CircleView, wordsCircleView: CircleView, phrasesCircleView: CircleView, animate: Boolean, listener: DialsAnimationListener) {
        val content = ResourceDatabase.getInstance(context)
        minutesLabelTextView.text = context.getString(R.string.STATISTICS_MIN)
        // The minutes dial is one hour wide, so it shows only the minutes past the last full hour.
        minutesCircleView.maximumValue = 60f
        // The maximum is the count of distinct words across every unit in that language, read from
        // the content on each call.
        wordsCircleView.maximumValue = content.texts(content.units, progress.language).size.toFloat()
        phrasesCircleView.maximumValue = content.texts(content.units, progress.language, phrases = true).size.toFloat()

        fun show(fraction: Float) {
            // For example, 135 minutes at fraction 0.5 writes 67 after toInt truncation and sets
            // the dial to 15 × 0.5 = 7.5. At fraction 1 it writes 135 and the dial reads 15.
            minutesValueTextView.text = (progress.minutes * fraction).toInt().toString()
            wordsTextView.text = (progress.words * fraction).toInt().toString()
            phrasesTextView.text = (progress.phrases * fraction).toInt().toString()
            minutesCircleView.progressValue = progress.minutes % 60 * fraction
            wordsCircleView.progressValue = progress.words * fraction
            phrasesCircleView.progressValue = progress.phrases * fraction
        }

        // The started callback always comes first. Finished follows at once without animation, or
        // otherwise from onAnimationEnd, which Animator also calls after a cancel.
        listener.onAnimationStarted()
        if (!animate) {
            show(1f)
            listener.onAnimationFinished()
            return
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800
            addUpdateListener { show(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener.onAnimationFinished()
                }
            })
        }.start()
    }
}
