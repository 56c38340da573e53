package com.milevio.app.data.model.memory

/**
 * Expanded categories and the first visible position of the lessons list. -1 means no position.
 */
data class LessonsScrollState(var expandedPositions: BooleanArray?, val scrollPosition: Int)
