/*
 * Dagger module, built with a Context, that provides one repository instance for the lifetime of
 * the singleton-scoped component.
 */
package com.milevio.app.presentation.di

import android.content.Context
import com.milevio.app.data.repository.MondlyDataRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {
    @Provides
    @Singleton
    fun provideMondlyDataRepository(): MondlyDataRepository = MondlyDataRepository(context)
}
