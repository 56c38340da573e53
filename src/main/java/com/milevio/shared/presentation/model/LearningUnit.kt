package com.milevio.shared.presentation.model

import com.milevio.shared.data.model.LearningUnitType

/**
 * A learning unit with the number of times the user finished it. conversationFinishedCount is
 * kept for CONVERSATION units only.
 */
data class LearningUnit(val id: Int, val type: LearningUnitType, val title: String, val finishedCount: Int, val conversationFinishedCount: Int)
