/*
 * Calls ResourceDatabase.getInstance with the application when registering and ignores the result,
 * so the instance is obtained up front.
 */
package com.milevio.app.presentation.di

import com.milevio.app.data.db.ResourceDatabase

/**
 * Loads the shipped content once at application start, before any screen reads it.
 */
class ApplicationInitializer {
    fun register(application: MondlyApplication) {
        ResourceDatabase.getInstance(application)
    }
}
