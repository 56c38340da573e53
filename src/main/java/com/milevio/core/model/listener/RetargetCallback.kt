/*
 * Receives the outcome of the retarget dialog: continue, skip or dismissal.
 */
package com.milevio.core.model.listener

interface RetargetCallback {
    fun onContinue()
    fun onSkip()
    fun onDismiss()
}
