/*
 * Reads the platform's status bar height, looking up the dimension by name in the system
 * resources.
 */
package com.milevio.shared.presentation.utils.display

import android.content.res.Resources

object StatusBarHeight {
    /** The system status bar height in pixels, 0 when the system gives none. */
    fun get(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
