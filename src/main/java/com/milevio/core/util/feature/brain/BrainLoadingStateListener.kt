/*
 * Progress callbacks for setting up the brain view and loading its dots.
 */
package com.milevio.core.util.feature.brain

interface BrainLoadingStateListener {
    fun onBrainViewSetupStarted()
    fun onBrainDotsLoadingStarted()
    fun onBrainDotsLoaded(nrOfBrainDotsLoaded: Int)
}
