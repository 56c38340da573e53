/*
 * Test helpers that launch the launcher activity as a device would, run queued and delayed work
 * until it is done, and read or capture what is on screen. start settles once by itself, and tests
 * call settle again after each action that posts work.
 */
package com.milevio

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.milevio.shared.presentation.model.lessons.holder.LessonsRepositoryHolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Starts the app as Android does (manifest, Application, launcher activity) and lets its work finish. */
object AppRunner {

    /**
     * Runs the launcher activity through the given lifecycle steps (all of setup by default).
     * Robolectric gives each test a new Application but keeps static state, so the lessons list
     * that the holder keeps for the process's lifetime is dropped first, as a new process would.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(steps: ActivityController<T>.() -> ActivityController<T> = { setup() }): ActivityController<T> {
        // The property's setter is private, so the static backing field on the object's class is
        // cleared through reflection.
        LessonsRepositoryHolder::class.java.getDeclaredField("lessonCategories").apply { isAccessible = true }.set(null, null)
        // Registers the androidx startup provider, so the initializers declared in the manifest
        // run before the activity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.milevio.androidx-startup")
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).steps()
        settle()
        return controller
    }

    /** Runs the main looper until background loads and delayed posts are done. */
    fun settle(rounds: Int = 30) {
        repeat(rounds) {
            // Each round moves the main looper's clock forward 100 ms and runs whatever is due,
            // then sleeps 10 ms so background threads can post their results. The default 30
            // rounds cover 3 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Collects the non-blank texts of shown views depth-first, in child order. Hidden subtrees
     * contribute nothing.
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // Width and height are raised to at least 1, because createBitmap rejects a zero size,
        // which a view that has not been laid out reports.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return File("target/$name.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
