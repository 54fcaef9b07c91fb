package app.di

import android.content.Context
import cz.drariren.wddriver.App
import timber.log.Timber
import java.time.Clock

/** What the graph takes from the running app. */
class AppDependencies(private val app: App) {

    /**
     * A new clock in the system default zone on every call.
     */
    fun getClock(): Clock = Clock.systemDefaultZone()

    fun getApp(): App = app

    fun getContext(): Context = app

    /**
     * This tree forwards to every planted Timber tree.
     */
    fun getLogger(): Timber.Tree = Timber.asTree()
}
