/*
 * Looks up a drawable id by name at runtime, in the package of the generated R class.
 */
package com.milevio.core.ui.util

import android.content.res.Resources
import com.milevio.R

object DrawableResolver {
    /** The app's drawable id for a resource name, 0 when there is none. */
    fun getDrawableIdByName(name: String, resources: Resources): Int =
        resources.getIdentifier(name, "drawable", R::class.java.`package`!!.name)
}
