package com.milevio.app.presentation.fragment.navigationbar

import android.view.View
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.app.presentation.activity.MoreCoursesActivity

/**
 * Opens the more courses activity on the more courses button click
 *
 */
internal class MoreCoursesClickListener(private val activity: MainActivity) : View.OnClickListener {
    /**
     * Starts MoreCoursesActivity from the MainActivity given at construction, on every click.
     */
    override fun onClick(view: View) {
        MoreCoursesActivity.start(activity)
    }
}
