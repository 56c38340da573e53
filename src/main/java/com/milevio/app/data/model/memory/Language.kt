/*
 * Maps each content language to its code and to a Locale built from it, with NONE using the device
 * default.
 */
package com.milevio.app.data.model.memory

import java.util.Locale

/**
 * Languages of the shipped content. NONE leaves the device locale in place.
 */
enum class Language(val code: String) {
    NONE(""),
    ENGLISH("en"),
    SPANISH("es"),
    FRENCH("fr"),
    GERMAN("de"),
    ARABIC("ar");

    val locale: Locale
        get() = if (this == NONE) Locale.getDefault() else Locale(code)
}
