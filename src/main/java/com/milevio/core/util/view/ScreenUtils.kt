/*
 * Forwards to the shared status bar height value.
 */
package com.milevio.core.util.view

import com.milevio.shared.presentation.utils.display.StatusBarHeight

object ScreenUtils {
    fun getStatusBarHeight(): Int = StatusBarHeight.get()
}
