/*
 * Builds the two-tab row in code and marks the tab chosen by the intent extra as selected.
 */
package com.milevio.app.presentation.activity

import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.milevio.R
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity
import com.milevio.core.common.screen.LoginSignupTab

/**
 * The sign-up / log-in screen, opened on the tab that EXTRA_START_WITH_SELECTED_TAB_VALUE selects.
 * The sign-in service itself is not part of this program.
 */
class LoginSignupActivity : BaseActivity(Language.NONE) {

    lateinit var selectedTab: LoginSignupTab
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the sign-up tab is chosen. A value that matches no LoginSignupTab
        // makes first throw NoSuchElementException.
        val tabValue = intent.getIntExtra("EXTRA_START_WITH_SELECTED_TAB_VALUE", LoginSignupTab.SIGNUP_TAB.value)
        selectedTab = LoginSignupTab.values().first { it.value == tabValue }
        val tabs = LinearLayout(this)
        // Tabs are added left to right in this order. Each gets width 0 with weight 1, so the row
        // splits into equal halves.
        mapOf(LoginSignupTab.SIGNUP_TAB to R.string.STATISTICS_SIGN_UP, LoginSignupTab.LOGIN_TAB to R.string.STATISTICS_LOG_IN).forEach { (tab, title) ->
            tabs.addView(TextView(this).apply {
                setText(title)
                // isSelected is set before the typeface so that the bold check below reads it. It
                // also picks the state used from the tab_text color list.
                isSelected = tab == selectedTab
                setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
                setTextColor(getColorStateList(R.color.tab_text))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(tabs)
    }
}
