/*
 * Creates Glide's process-wide instance early through Glide.get, from a single eagerly built
 * manager.
 */
package com.milevio.app.data.manager

import android.content.Context
import com.bumptech.glide.Glide

class MondlyStartupManager private constructor() {

    /** Sets up the image loader before the first screen asks for a category image. */
    fun initializeApplicationLevelLibraries(context: Context) {
        Glide.get(context)
    }

    companion object {
        val instance = MondlyStartupManager()
    }
}
