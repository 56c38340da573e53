/*
 * Models one category row of the lessons list: fixed display fields, a lock flag that may change
 * after creation, and the units the row shows. The shown units start as every unit and change only
 * through updateDailyLessons.
 */
package com.milevio.shared.presentation.model

import com.milevio.shared.presentation.model.lessons.category.CategoryKind

/**
 * A category row of the lessons list. displayedLearningUnits are the units shown under it: all of
 * them, or for the daily category the daily lessons given by updateDailyLessons.
 */
class LessonCategory(
    val title: String,
    val type: CategoryKind,
    val slug: String,
    val id: Int,
    val position: Int,
    val imageName: String,
    val isNew: Boolean,
    var isLocked: Boolean,
    val completedCount: Int,
    val unitsCount: Int,
    val levelIndex: Int,
    val progress: Int,
    val backgroundColor: Int,
    val learningUnits: List<LearningUnit>,
    val isExpanded: Boolean
) {
    /**
     * The private setter leaves updateDailyLessons as the only way to replace the shown units from
     * outside.
     */
    var displayedLearningUnits: List<LearningUnit> = learningUnits
        private set

    fun updateDailyLessons(dailyLessons: List<LearningUnit>) {
        displayedLearningUnits = dailyLessons
    }
}
