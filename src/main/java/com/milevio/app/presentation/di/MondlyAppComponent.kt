/*
 * Dagger component over AppModule, singleton-scoped so that the provided repository is shared.
 */
package com.milevio.app.presentation.di

import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface MondlyAppComponent : AppComponent
