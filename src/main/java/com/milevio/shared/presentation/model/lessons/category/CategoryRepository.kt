/*
 * Builds the presentation categories from the shipped content each time they are read, and joins
 * each unit with the number of progress records stored for it in the target language. Nothing is
 * cached, so every read of categoryModels reads the content and the progress again.
 */
package com.milevio.shared.presentation.model.lessons.category

import android.graphics.Color
import com.milevio.app.presentation.di.MondlyApplication
import com.milevio.core.ui.model.category.data.Category
import com.milevio.core.ui.model.category.data.CategoryType
import com.milevio.shared.data.model.LearningUnitType
import com.milevio.shared.presentation.model.LearningUnit

/**
 * The categories of the shipped content, titled in the mother language, with the user's progress
 * in the target language. Null until the application has started.
 */
object CategoryRepository {

    val categoryModels: List<Category>?
        get() = getCategoryList()

    fun getCategoryList(): List<Category>? {
        val repository = (MondlyApplication.appContext as? MondlyApplication)?.mondlyDataRepo ?: return null
        val content = repository.resourceDatabase
        val mother = repository.motherLanguage
        val target = repository.targetLanguage
        // Counts progress records per unit id and type name, so a unit finished three times maps
        // to 3. The lookup below builds the same key from the enum's name, which matches the
        // records' string type.
        val finished = repository.getProgress(target).groupingBy { it.unitId to it.unitType }.eachCount()
        return content.categories.map { category ->
            val units = category.units.map {
                val count = finished[it.id to it.type.name] ?: 0
                LearningUnit(it.id, it.type, content.text(it.title, mother), count, if (it.type == LearningUnitType.CONVERSATION) count else 0)
            }
            // first throws NoSuchElementException when no CategoryType has the content's id.
            // Progress is the share of units finished at least once, rounded down: 1 of 3 gives 1
            // * 100 / 3 = 33. No units gives 0, which avoids dividing by zero. The word and phrase
            // counts include only entries that have a target-language text.
            Category(
                CategoryType.values().first { it.id == category.id }, category.kind, category.slug,
                content.text(category.title, mother), category.image, Color.parseColor(category.color), category.level,
                category.estimatedTime, category.premium, units,
                category.units.sumOf { unit -> unit.words.count { target.code in it } },
                category.units.sumOf { unit -> unit.phrases.count { target.code in it } },
                if (units.isEmpty()) 0 else units.count { it.finishedCount > 0 } * 100 / units.size
            )
        }
    }
}
