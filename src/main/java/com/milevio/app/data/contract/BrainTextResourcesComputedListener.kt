/*
 * Callbacks around computing the learned word list for the brain view.
 */
package com.milevio.app.data.contract

interface BrainTextResourcesComputedListener {
    fun onBrainLoadingResourcesStarted()
    fun onBrainLoadingResourcesFinished()
}
