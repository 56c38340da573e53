/*
 * Stand-in for the user-data sync server, which can't be had here: an in-process replacement that
 * keeps each user's progress rows and answers a sync request with the rows the device lacks.
 */
package com.milevio.app.data.remote

import com.milevio.app.data.model.db.user.LearningUnitProgress

object UserDataSyncServer {
    private val rowsByUser = HashMap<String, MutableSet<LearningUnitProgress>>()

    /** Stores the device's rows for the user and returns the user's rows that the device did not send. */
    @Synchronized
    fun sync(userId: String, deviceRows: List<LearningUnitProgress>): List<LearningUnitProgress> {
        val stored = rowsByUser.getOrPut(userId) { LinkedHashSet() }
        stored.addAll(deviceRows)
        return (stored - deviceRows.toSet()).toList()
    }
}
