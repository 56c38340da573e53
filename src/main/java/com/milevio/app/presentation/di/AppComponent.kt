/*
 * Graph contract that lets the application class receive its injected members.
 */
package com.milevio.app.presentation.di

interface AppComponent {
    fun inject(application: MondlyApplication)
}
