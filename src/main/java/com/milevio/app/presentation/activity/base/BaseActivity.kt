/*
 * Gives every screen the app-wide repository held by the application. Through attachBaseContext,
 * it also gives a base context in the subclass's fixed language before any resource loads.
 */
package com.milevio.app.presentation.activity.base

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import com.milevio.app.data.model.memory.Language
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.CircleToRectConfig
import com.milevio.app.presentation.customview.mapview.pinview.circletorect.CircleToRectTransition
import com.milevio.app.presentation.di.MondlyApplication

/**
 * Base of the app's screens. A language other than NONE sets the screen's locale.
 */
abstract class BaseActivity(private val language: Language) : FragmentActivity() {

    val mondlyDataRepo: MondlyDataRepository
        get() = (application as MondlyApplication).mondlyDataRepo

    fun getMondlyDataRepository() = mondlyDataRepo

    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so every resource the screen loads resolves in
        // this language.
        super.attachBaseContext(newBase.withLanguage(language))
    }

    /** A context whose resources resolve in the given language. */
    fun getLanguageContext(language: Language): Context = withLanguage(language)

    /**
     * Sets the config on CircleToRectTransition itself, so it applies to every later transition,
     * not just to this screen.
     */
    fun applyCircleConfig(config: CircleToRectConfig) {
        CircleToRectTransition.config = config
    }

    /**
     * Copies the current configuration before setting the locale, so the original context's
     * configuration is left unchanged.
     */
    private fun Context.withLanguage(language: Language): Context =
        if (language == Language.NONE) this
        else createConfigurationContext(Configuration(resources.configuration).apply { setLocale(language.locale) })
}
