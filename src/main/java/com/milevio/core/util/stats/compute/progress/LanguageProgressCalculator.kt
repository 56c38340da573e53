/*
 * Builds per-language totals from repository queries: minutes summed over progress rows, and word
 * and phrase counts from learned texts. The all-languages list maps each progress row's code to
 * its Language, where first throws if a code has no match. distinct keeps one entry per language,
 * and a stable descending sort on the Boolean puts the target language first while the others keep
 * their order.
 */
package com.milevio.core.util.stats.compute.progress

import com.milevio.app.data.model.memory.Language
import com.milevio.app.data.repository.MondlyDataRepository

/**
 * Minutes, words and phrases learned in a language, from the finished units and their content.
 */
object LanguageProgressCalculator {

    data class LanguageProgress(val language: Language, val minutes: Int, val words: Int, val phrases: Int)

    fun getCurrentTargetLanguageProgress(repository: MondlyDataRepository): LanguageProgress =
        getLanguageProgress(repository, repository.targetLanguage)

    /** Every language that has finished units, the current target language first. */
    fun getAllLanguagesProgress(repository: MondlyDataRepository): List<LanguageProgress> =
        repository.getProgress().map { row -> Language.values().first { it.code == row.language } }.distinct()
            .sortedByDescending { it == repository.targetLanguage }
            .map { getLanguageProgress(repository, it) }

    /**
     * Queries the learned texts twice, once for words and once with phrases set.
     */
    private fun getLanguageProgress(repository: MondlyDataRepository, language: Language) = LanguageProgress(
        language,
        repository.getProgress(language).sumOf { it.minutes },
        repository.getLearnedTexts(language).size,
        repository.getLearnedTexts(language, phrases = true).size
    )
}
