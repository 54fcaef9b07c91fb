/*
 * Reacts to a debug switch being toggled. It casts the new value to Boolean and persists it
 * through the presenter's debug settings storage on an IO coroutine. For some keys it also changes
 * app state right away. One listener is bound per preference key, so the stored key picks the
 * branch, not the Preference argument.
 */
package debug.settings

import androidx.preference.Preference
import app.common.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class DebugPreferenceChangeListener(private val fragment: DebugSettingsFragment,
                                    private val preferenceKey: String)
    : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val presenter = fragment.presenter

        // Every listened preference must be a switch; a non-Boolean value throws
        // ClassCastException here.
        val isOn = newValue as Boolean

        with(presenter) {
            // Copies the presenter's app into a local so the logging and debug-mode branches can
            // pass it on.
            val app = app
            // A key not listed below is neither stored nor refused, and the switch still takes the
            // change.
            when (preferenceKey) {
                "loggingEnabled" -> {
                    // The storage write runs off the main thread, and the Timber change below does
                    // not wait for it, so the two steps are not ordered.
                    presenter.launch(Dispatchers.IO) {
                        debugSettingsStorage.setDebugLoggingEnabled(isOn)
                    }
                    if (isOn) {
                        try {
                            Timber.plant(FileLogger(app))
                        } catch (ignore: IllegalArgumentException) {
                            // A failed planting is swallowed, and the message is logged only if
                            // some other tree exists to receive it.
                            if (Timber.treeCount() > 0) Timber.d("Cannot plant FileLoggingTree")
                        }
                    } else {
                        try {
                            // Uproots the planted FileLoggers themselves, found among the trees.
                            Timber.forest().filterIsInstance<FileLogger>().forEach { Timber.uproot(it) }
                        } catch (ignore: IllegalArgumentException) {
                            if (Timber.treeCount() > 0) Timber.d("Cannot uproot FileLoggingTree")
                        }
                    }
                }

                "showAllDevices" ->
                    presenter.launch(Dispatchers.IO) {
                        debugSettingsStorage.setShowAllBleUnits(isOn)
                    }
                "debugMode" -> {
                    presenter.launch(Dispatchers.IO) {
                        debugSettingsStorage.setDebugModeEnabled(isOn)
                    }
                    // Turning debug mode off only persists the flag; tools already initialized are
                    // left as they are.
                    if (isOn)
                        app.initDebugTools()
                }
                "testMode" ->
                    presenter.launch(Dispatchers.IO) {
                        debugSettingsStorage.setTestModeEnabled(isOn)
                    }
                "lowLatencyEnabled" ->
                    presenter.launch(Dispatchers.IO) {
                        debugSettingsStorage.setLowLatencyEnabled(isOn)
                    }
            }
        }
        // The switch keeps the new value.
        return true
    }
}
