/*
 * Shows a title, then one row per course in content order, each named in the screen's own
 * language.
 */
package com.milevio.app.presentation.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.milevio.R
import com.milevio.app.data.model.memory.Language
import com.milevio.app.presentation.activity.base.BaseActivity

/** Lists the courses (target languages) that the shipped content offers. */
class MoreCoursesActivity : BaseActivity(Language.NONE) {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MoreCoursesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first configured locale sets the display language, so with an English UI the SPANISH
        // course reads "Spanish" and ARABIC reads "Arabic".
        val locale = resources.configuration.locales[0]
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply { setText(R.string.MORE_COURSES_TITLE) })
        // Parses content.json through ResourceDatabase.getInstance if nothing has done so yet.
        mondlyDataRepo.resourceDatabase.courses.forEach { course ->
            list.addView(TextView(this).apply { text = course.locale.getDisplayLanguage(locale) })
        }
        setContentView(list)
    }
}
