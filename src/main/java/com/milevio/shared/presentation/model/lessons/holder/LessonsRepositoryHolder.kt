/*
 * Turns loaded categories into lesson rows, picks today's daily lesson and attaches it to the
 * daily row, then exposes both the full list and the filtered list. loadCategories must run before
 * either list holds anything. updateFilteredCategories replaces only the filtered view and leaves
 * the full list untouched.
 */
package com.milevio.shared.presentation.model.lessons.holder

import android.content.Context
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.core.ui.model.category.data.Category
import com.milevio.shared.presentation.model.LearningUnit
import com.milevio.shared.presentation.model.LessonCategory
import com.milevio.shared.presentation.model.lessons.category.CategoryKind
import java.time.LocalDate

/**
 * Keeps the loaded lessons list for the app's lifetime, the filtered list that the adapter shows
 * and today's daily lessons.
 */
object LessonsRepositoryHolder {
    var lessonCategories: List<LessonCategory>? = null
        private set
    var filteredCategories: List<LessonCategory>? = null
        private set
    var dailyLessons: List<LearningUnit> = emptyList()
        private set

    fun loadCategories(context: Context, categoryModels: List<Category>, repository: MondlyDataRepository) {
        // Each row's position is its index in the input, isLocked starts from the premium flag,
        // and completedCount counts the units finished at least once.
        lessonCategories = categoryModels.mapIndexed { position, category ->
            val units = category.learningUnits.orEmpty()
            LessonCategory(
                category.title, category.kind, category.slug, category.categoryType.id, position, category.imageName,
                false, category.isPremium, units.count { it.finishedCount > 0 }, units.size, category.levelIndex,
                category.progress, category.backgroundColor, units, false
            )
        }
        // One daily lesson a day, taken in turn from the daily category.
        dailyLessons = categoryModels.firstOrNull { it.kind == CategoryKind.DAILY }?.learningUnits
            ?.takeIf { it.isNotEmpty() }?.let { listOf(it[(LocalDate.now().toEpochDay() % it.size).toInt()]) }.orEmpty()
        // Changes the daily row in place so it shows only the day's pick: for example, epoch day
        // 19001 over two daily units picks index 1. An empty daily category leaves dailyLessons
        // empty.
        lessonCategories?.firstOrNull { it.type == CategoryKind.DAILY }?.updateDailyLessons(dailyLessons)
        // Any earlier filter is dropped, so after a reload the adapter shows every category.
        filteredCategories = lessonCategories
    }

    fun updateFilteredCategories(categories: List<LessonCategory>) {
        filteredCategories = categories
    }
}
