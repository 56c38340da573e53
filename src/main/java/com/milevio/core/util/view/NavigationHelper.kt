/*
 * Wraps starting one activity, with options for extras, clearing the task, suppressing animation,
 * finishing the caller and delaying the whole step.
 */
package com.milevio.core.util.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object NavigationHelper {
    /**
     * Starts the activity with the extras; finishes the caller when asked, after delayMs when it is
     * above 0, and skips the window animation when animate is false.
     */
    fun openActivity(fromActivity: Activity, activityClass: Class<out Activity>, finishCurrent: Boolean, delayMs: Long, clearTask: Boolean, extras: Bundle?, animate: Boolean) {
        val intent = Intent(fromActivity, activityClass)
        extras?.let { intent.putExtras(it) }
        // NEW_TASK together with CLEAR_TASK removes the task's existing activities before the new
        // one starts.
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (!animate) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        val start = {
            fromActivity.startActivity(intent)
            if (finishCurrent) fromActivity.finish()
        }
        // The delay posts to the caller's decor view, so both the start and the finish run later
        // on the main thread.
        if (delayMs > 0) fromActivity.window.decorView.postDelayed(start, delayMs) else start()
    }
}
