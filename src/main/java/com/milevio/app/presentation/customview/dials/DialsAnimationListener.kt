/*
 * Callbacks that LanguageDialsAnimator sends when filling the dials starts and when it ends.
 */
package com.milevio.app.presentation.customview.dials

interface DialsAnimationListener {
    fun onAnimationStarted()
    fun onAnimationFinished()
}
