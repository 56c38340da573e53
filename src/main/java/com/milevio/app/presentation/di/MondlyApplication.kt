/*
 * Builds the Dagger component when the process starts and keeps it and the application context in
 * companion fields that any code can reach statically. The application also watches the whole
 * process's lifecycle. On each ON_START it may sync user data and logs a foreground event. On each
 * ON_STOP it logs a background event. onCreate must assign and inject before the observer is
 * registered, because the ON_START handler uses the injected repository.
 */
package com.milevio.app.presentation.di

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.milevio.app.data.manager.MondlyStartupManager
import com.milevio.app.data.repository.MondlyDataRepository
import com.milevio.app.presentation.activity.MainActivity
import com.milevio.modules.analytics.MondlyAnalyticsManager
import javax.inject.Inject

class MondlyApplication : Application(),LifecycleObserver {

    @Inject
    lateinit var mondlyDataRepo : MondlyDataRepository

    companion object {
        var isAppActive: Boolean = true
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var appComponent: AppComponent
        lateinit var appContext: Context
    }

    fun requireAppComponent() =
            appComponent

    private var inBackground = false

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppInBackground() {
        // Only written, in this handler and the next one.
        inBackground = true
        MondlyAnalyticsManager.instance.mondlyAnalyticsEventLogger.logAppBackgroundAnalyticsEvent()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppInForeground() {
        if(MainActivity.canSyncUserData()){
            // Runs only if MainActivity permits it, and then with every optional sync step turned
            // off.
            mondlyDataRepo.syncUserData(applicationContext, initializeWithForceAppAudioAndTextDownload = false, checkMergeLastFinishedLessons = false, checkToDoReviewSync =  false, checkMondlyDataModules = false)
        }
        inBackground = false
        MondlyAnalyticsManager.instance.mondlyAnalyticsEventLogger.logAppForegroundAnalyticsEvent()
    }

    override fun onCreate() {
        appComponent =
            DaggerMondlyAppComponent.builder().appModule(AppModule(applicationContext)).build()

        // Fills mondlyDataRepo, which onAppInForeground needs once the observer below is
        // registered.
        appComponent.inject(this)

        super.onCreate()

        appContext = applicationContext

        ApplicationInitializer().register(this)
        // ProcessLifecycleOwner sends ON_START and ON_STOP for the app as a whole, not for each
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        registerActivityLifecycleCallbacks(MondlyActivityLifecycleCallbacks())
        MondlyStartupManager.instance.initializeApplicationLevelLibraries(applicationContext)
    }

}
