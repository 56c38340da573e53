/*
 * The kinds of learning unit, distinguished by name.
 */
package com.milevio.shared.data.model

enum class LearningUnitType {
    LESSON,
    VOCABULARY,
    CONVERSATION,
    DAILY_LESSON,
    WEEKLY_LESSON,
    MONTHLY_LESSON
}
