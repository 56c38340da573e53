/*
 * Builds one searchable list of texts per distinct learning unit off the main thread and publishes
 * it in searchTextResources. That field is null until the first load ends, and again after
 * clearSearchTextResources. Callers learn that loading has finished only through the callback.
 */
package com.milevio.shared.presentation.model.lessons.holder

import com.milevio.app.data.db.ResourceDatabase
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.shared.data.callback.DataLoadCallback
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.presentation.model.LessonCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The texts that a lessons search looks through: for each learning unit its title, words and
 * phrases in the mother and the target language.
 */
object LessonsSearchHolder {

    /**
     * One entry per unit: its title, words and phrases, each flattened into the mother-language
     * text followed by the target-language text.
     */
    class SearchTextResources(val learningUnitId: Int, val learningUnitType: LearningUnitType, val motherTargetTextResources: List<String>)

    var searchTextResources: List<SearchTextResources>? = null
        private set

    /** Loads off the main thread; the callback runs on the main thread. */
    fun loadSearchTextResources(resourceDatabase: ResourceDatabase, repository: MondlyDataRepository, categories: List<LessonCategory>, callback: DataLoadCallback) {
        GlobalScope.launch(Dispatchers.Main) {
            searchTextResources = withContext(Dispatchers.IO) {
                val languages = listOf(repository.motherLanguage.code, repository.targetLanguage.code)
                // A unit listed in several categories is searched once. Units the content database
                // cannot find are left out. A text with no entry for one of the languages adds
                // fewer strings.
                categories.flatMap { it.learningUnits }.distinctBy { it.id to it.type }.mapNotNull { unit ->
                    resourceDatabase.findUnit(unit.id, unit.type)?.let { content ->
                        SearchTextResources(unit.id, unit.type, (listOf(content.title) + content.words + content.phrases).flatMap { texts -> languages.mapNotNull { texts[it] } })
                    }
                }
            }
            // Runs after the field has been assigned, so the callback can read
            // searchTextResources.
            callback.onDataLoaded()
        }
    }

    fun clearSearchTextResources() {
        searchTextResources = null
    }
}
