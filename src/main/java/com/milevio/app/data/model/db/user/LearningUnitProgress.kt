package com.milevio.app.data.model.db.user

/**
 * One finished learning unit: target language code, unit, day (yyyy-MM-dd), minutes and points.
 */
data class LearningUnitProgress(val language: String, val unitId: Int, val unitType: String, val date: String, val minutes: Int, val points: Int)
