/*
 * Sets up process-wide services when the application starts and reports when the app enters the
 * foreground or background. onCreate initialises Firebase and the native loader, registers the app
 * as a process lifecycle observer, then builds the dependency graph and injects its own fields.
 * Every later step reads those fields: Timber trees, Crashlytics, the font interceptor,
 * notification channels and the analytics SDK. Whether to start the debug tools is decided on a
 * background coroutine, and they are started on the main thread. ON_START and ON_STOP publish true
 * or false on the foreground bus, and an inner Timber tree forwards errors and throwables to
 * Crashlytics.
 */
package cz.drariren.wddriver

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.Process
import android.util.Log
import android.util.SparseArray

import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import base.BaseApplication

import buses.AppInForegroundBus

import com.selvolio.driver.fleet.BuildConfig
import com.selvolio.driver.fleet.R
import com.dorsalin.sdk.Dorsalin
import com.dorsalin.sdk.models.DorsalinConfiguration
import com.dorsalin.sdk.models.FlushMode
import com.facebook.flipper.android.AndroidFlipperClient
import com.facebook.flipper.plugins.databases.DatabasesFlipperPlugin
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import debugsettings.DebugSettingsStorage

import descriptors.EntryComparator

import com.facebook.flipper.plugins.network.NetworkFlipperPlugin

import di.AppComponent
import app.di.AppComponentImpl
import app.di.AppDependencies

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.Collections
import java.util.TreeSet

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.common.FileLogger

import plugins.PluginEntry

import app.settings.MainSettingsStorage

import java.time.Clock

import timber.log.Timber

/**
 * The injected fields below are filled by component.injectApp in onCreate, not by this
 * constructor, and cannot be read before that call.
 */
class App @Inject constructor() : BaseApplication(), LifecycleObserver {

    @Inject
    lateinit var crashlytics: FirebaseCrashlytics

    @Inject
    lateinit var debugSettingsStorage: DebugSettingsStorage

    @Inject
    lateinit var mainSettingsStorage: MainSettingsStorage

    @Inject
    lateinit var appInForegroundBus: AppInForegroundBus

    @Inject
    lateinit var clock: Clock

    @Inject
    lateinit var dorsalin: Dorsalin

    @Inject
    lateinit var networkFlipperPlugin: NetworkFlipperPlugin

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        SoLoader.init(this, false)

        // ProcessLifecycleOwner calls onEnterForeground and onEnterBackground for the whole
        // process, not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // init dagger graph
        component = AppComponentImpl.builder()
            .appDependencies(AppDependencies(this))
            .build()
        // Must run before any line below that reads a lateinit field such as debugSettingsStorage
        // or dorsalin, or that read throws UninitializedPropertyAccessException.
        component.injectApp(this)

        // init timber
        Timber.uprootAll()
        // File logging is decided once here, so a later change to the setting only takes effect
        // the next time onCreate runs.
        if (debugSettingsStorage.isFileLoggingEnabled()) {
            Timber.plant(FileLogger(this))
        }
        // The Crashlytics tree is planted unconditionally, so treeCount is at least one once this
        // line has run.
        Timber.plant(CrashlyticsTree())

        // init Sonar Flipper debugging
        GlobalScope.launch(Dispatchers.IO) {
            // The setting is read on the IO dispatcher and initDebugTools is switched to Main, so
            // the debug tools start some time after onCreate has returned.
            if (debugSettingsStorage.isDebugToolsEnabled())
                launch(Dispatchers.Main) { initDebugTools() }
        }

        enableCrashlyticsCollection()

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/ProximaNova-Regular.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        // Notification channels exist only from API 26, so older devices skip this block and never
        // store a version code here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On a fresh install the stored code is below the threshold, so the channels are set
            // up. After the current build code is stored, later starts skip this block once that
            // code is at least the threshold.
            if (mainSettingsStorage.getLastVersionCode() < 101064000) {
                val channel = NotificationChannel(
                    "${BuildConfig.APPLICATION_ID}.notifications.nearby_vehicles",
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = getString(R.string.notification_channel_description)
                    setSound(
                        "android.resource://${BuildConfig.APPLICATION_ID}/${R.raw.nearby_vehicle_notification_sound}".toUri(),
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build()
                    )
                }
                val driverChannel = NotificationChannel(
                    "${BuildConfig.APPLICATION_ID}.notifications.driver",
                    getString(R.string.notification_channel_driver_name),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = getString(R.string.notification_channel_driver_description)
                    // The pattern alternates off and on durations in milliseconds: no delay, 300
                    // on, 200 off, 300 on.
                    vibrationPattern = longArrayOf(0, 300, 200, 300)
                    setSound(
                        "android.resource://${BuildConfig.APPLICATION_ID}/${R.raw.notification}".toUri(),
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build()
                    )
                }
                val passengerChannel = NotificationChannel(
                    "${BuildConfig.APPLICATION_ID}.notifications.passenger",
                    getString(R.string.notification_channel_passenger_name),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = getString(R.string.notification_channel_passenger_description)
                    // No delay, then three 100 ms pulses separated by 100 ms pauses.
                    vibrationPattern = longArrayOf(0, 100, 100, 100, 100, 100)
                    setSound(
                        "android.resource://${BuildConfig.APPLICATION_ID}/${R.raw.notification_passenger}".toUri(),
                        AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build()
                    )
                }
                val serviceChannel = NotificationChannel(
                    "${BuildConfig.APPLICATION_ID}.notifications.service_idle",
                    getString(R.string.notification_channel_idle_name),
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = getString(R.string.notification_channel_idle_description)
                }

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.apply {
                    // A channel's sound cannot change after the channel is created. Any existing
                    // passenger, driver or nearby-vehicles channel whose sound differs is
                    // therefore deleted, and the create calls below recreate it with the new
                    // sound. Channels that already match are kept, and creating them again does
                    // not reset their user settings.
                    notificationChannels.forEach { existingChannel ->
                        if (
                            (existingChannel.id == passengerChannel.id && existingChannel.sound != passengerChannel.sound) ||
                            (existingChannel.id == driverChannel.id && existingChannel.sound != driverChannel.sound) ||
                            (existingChannel.id == channel.id && existingChannel.sound != channel.sound)
                        ) deleteNotificationChannel(existingChannel.id)
                    }
                    createNotificationChannel(serviceChannel)
                    createNotificationChannel(channel)
                    createNotificationChannel(driverChannel)
                    createNotificationChannel(passengerChannel)
                }
                // Storing the current build code is what stops the version check above from
                // repeating this setup on later starts.
                mainSettingsStorage.setLastVersionCode(BuildConfig.VERSION_CODE)
            }
        }

        // Needs the injected dorsalin instance, so it must follow injectApp. flushMode is assigned
        // only after init has been given the configuration.
        dorsalin.init(
            context = this,
            configuration = DorsalinConfiguration().apply {
                baseURL = "https://analytics-api.example"
                authorization =
                    "Token YOUR_AUTHORIZATION_TOKEN"
                projectToken =
                    "YOUR_PROJECT_TOKEN"
            }
        )
        dorsalin.flushMode = FlushMode.IMMEDIATE
    }

    override fun onLowMemory() {
        // Low memory is recorded as a non-fatal OutOfMemoryError so it appears in Crashlytics.
        // Nothing is thrown.
        crashlytics.recordException(
            OutOfMemoryError("App potentially killed by the system")
        )

        super.onLowMemory()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        // The debug line is guarded by the tree count, but the bus below is published whether or
        // not any tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("APP IN BACKGROUND")
        }
        // Subscribers receive false on every ON_STOP, matched by true on every ON_START.
        appInForegroundBus.publish(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        if (Timber.treeCount() > 0) {
            Timber.d("APP IN FOREGROUND")
        }
        appInForegroundBus.publish(true)
    }

    inner class CrashlyticsTree : Timber.Tree() {
        /**
         * Without a throwable, only ERROR messages reach Crashlytics, as log lines. With a
         * throwable, any priority records it as a non-fatal and the message is dropped. For
         * example, Timber.w(e, "x") records e, Timber.e("x") logs "x", and Timber.d("x") sends
         * nothing.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (t == null) {
                if (priority == Log.ERROR) {
                    crashlytics.log(message)
                }
            } else {
                crashlytics.recordException(t)
            }
        }
    }

    /**
     * Turns Crashlytics collection on for every launch, whatever the debug settings say.
     */
    fun enableCrashlyticsCollection() {
        crashlytics.setCrashlyticsCollectionEnabled(true)
    }

    fun initDebugTools() {
        // An unset or empty variable leaves the tools enabled. toBoolean is true only for "true"
        // in any letter case, so values such as "1" or "yes" also leave them enabled.
        val sonarDisableEnv = System.getenv("BUDDY_SONAR_DISABLED")?.takeIf { it.isNotEmpty() }
        val hasSonarDisabledEnv = try {
            sonarDisableEnv?.toBoolean() ?: false
        } catch (e: NumberFormatException) {
            false
        }
        // Flipper starts only when the variable does not disable it and the code runs in the main
        // process. Other processes of the app skip it.
        if (!hasSonarDisabledEnv && isMainProcess()) {
            val client = AndroidFlipperClient.getInstance(this)
            client.addPlugin(DatabasesFlipperPlugin(
                Collections.singletonList(PluginEntry()),
                SparseArray<Any>(),
                TreeSet(EntryComparator())))
            client.addPlugin(networkFlipperPlugin)
            // start is called after both plugins are added, so Flipper launches with the database
            // and network plugins attached.
            client.start()
        }
    }

    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var currentProcess: String? = null
        // A null process list is treated as empty, which leaves currentProcess null and makes the
        // result false.
        for (processInfo in manager.runningAppProcesses.orEmpty()) {
            if (processInfo.pid == pid) {
                currentProcess = processInfo.processName
                break
            }
        }
        // The main process is the one whose name equals the package name. Any other process, or a
        // pid not found in the list, returns false.
        return packageName == currentProcess
    }

    companion object {
        /**
         * Assigned once in onCreate. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var component: AppComponent
    }
}
