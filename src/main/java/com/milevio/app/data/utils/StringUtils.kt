package com.milevio.app.data.utils

import java.text.Normalizer

/**
 * Strips the combining marks, so "Café" becomes "Cafe".
 */
fun removeDiacritics(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
