/*
 * Tracks foreground state only through the resume and pause callbacks; the other callbacks do
 * nothing.
 */
package com.milevio.app.presentation.di

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps MondlyApplication.isAppActive true while an activity of the app is resumed.
 */
class MondlyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        MondlyApplication.isAppActive = true
    }

    override fun onActivityPaused(activity: Activity) {
        // Moving between two activities pauses the first before the second resumes, so the flag is
        // briefly false in between.
        MondlyApplication.isAppActive = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
