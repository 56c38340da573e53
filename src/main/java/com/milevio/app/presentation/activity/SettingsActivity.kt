/*
 * Shows the settings title and reports through a companion flag whether a settings screen
 * currently exists.
 */
package com.milevio.app.presentation.activity

import android.os.Bundle
import android.widget.TextView
import com.milevio.R
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity

/** The settings screen; isSettingsScreenOpen is true while it exists. */
class SettingsActivity : BaseActivity(Language.NONE) {
    companion object {
        var isSettingsScreenOpen = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSettingsScreenOpen = true
        setContentView(TextView(this).apply { setText(R.string.SETTINGS_TITLE) })
    }

    override fun onDestroy() {
        // Cleared only here, so the flag follows the screen's lifetime rather than whether it is
        // visible.
        isSettingsScreenOpen = false
        super.onDestroy()
    }
}
