package com.milevio.core.ui.model.category.data

import com.milevio.shared.presentation.model.LearningUnit
import com.milevio.shared.presentation.model.lessons.category.CategoryKind

/**
 * A category of the content with the user's progress: words and phrases of the target language,
 * progress in percent of finished units, estimated time in minutes (0 when the content gives none).
 */
data class Category(
    val categoryType: CategoryType,
    val kind: CategoryKind,
    val slug: String,
    val title: String,
    val imageName: String,
    val backgroundColor: Int,
    val levelIndex: Int,
    val estimatedTime: Int,
    val isPremium: Boolean,
    val learningUnits: List<LearningUnit>?,
    val wordsCount: Int,
    val phrasesCount: Int,
    val progress: Int
)
