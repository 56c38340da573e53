/*
 * Clears earlier dots by tag, then adds one small view per entry of the repository's
 * brainTextResources. Each dot is constrained to all four parent edges and placed by bias.
 * brainTextResources must be computed before setupBrainDots runs. The listener hears when setup
 * starts, when loading starts, and the final dot count.
 */
package com.milevio.app.presentation.customview.brain

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.milevio.R
import com.milevio.app.data.db.ResourceDatabase
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.core.util.feature.brain.BrainLoadingStateListener
import com.milevio.modules.analytics.MondlyAnalyticsManager
import com.milevio.modules.analytics.domain.type.AnalyticsTrackingType
import kotlin.random.Random

/**
 * Fills the brain view with one dot per learned word of the target language. Each word keeps its
 * place, since the place comes from the word itself.
 */
object BrainViewManager {

    fun prepareBrainView(repository: MondlyDataRepository, container: ConstraintLayout, listener: BrainLoadingStateListener) {
        removeDots(container)
        listener.onBrainViewSetupStarted()
    }

    fun setupBrainDots(activity: Activity, repository: MondlyDataRepository, resourceDatabase: ResourceDatabase, container: ConstraintLayout, animateDots: Boolean, listener: BrainLoadingStateListener, trackingType: AnalyticsTrackingType) {
        listener.onBrainDotsLoadingStarted()
        removeDots(container)
        val size = activity.resources.getDimensionPixelSize(R.dimen.brain_dot_size)
        // This list is empty until computeAllBrainTextResourcesForCurrentTargetLanguage runs; then
        // no dots are added and the count reported is 0.
        val words = repository.brainTextResources
        // Seeding with the word's hash gives the same two floats for the same word on every run,
        // so a dot keeps its place across setups.
        words.forEach { word ->
            val random = Random(word.hashCode())
            val dot = View(activity).apply {
                tag = DOT_TAG
                setBackgroundResource(R.drawable.brain_dot)
                // Starts invisible only when animated, then fades in over 400 ms below.
                if (animateDots) alpha = 0f
            }
            container.addView(dot, ConstraintLayout.LayoutParams(size, size).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Biases fall between 0.15 and 0.85, which keeps dots off the edges. A float of
                // 0.5 gives 0.15 + 0.35 = 0.5, the centre.
                horizontalBias = 0.15f + random.nextFloat() * 0.7f
                verticalBias = 0.15f + random.nextFloat() * 0.7f
            })
            if (animateDots) dot.animate().alpha(1f).setDuration(400).start()
        }
        MondlyAnalyticsManager.mondlyAnalyticsEventLogger.logScreenEvent("BRAIN_DOTS_LOADED screen=$trackingType dots=${words.size}")
        listener.onBrainDotsLoaded(words.size)
    }

    /**
     * Collects all children first and only then removes the tagged ones, so removals never shift
     * the indexes being read. Children without the tag stay.
     */
    private fun removeDots(container: ConstraintLayout) {
        (container.childCount - 1 downTo 0).map { container.getChildAt(it) }.filter { it.tag == DOT_TAG }.forEach { container.removeView(it) }
    }

    private const val DOT_TAG = "brainDot"
}
