/*
 * Checks when the settings presenter shows the battery warning. The presenter is built from the
 * app component's real storages, session store, logout manager and buses. A stub view records the
 * last value passed to setBatteryWarningVisible. The test then sets batteryLevel and
 * batteryChecked directly and calls updateBatteryState after each change to see the value it
 * pushes.
 */
package cz.drariren.wddriver.ui.settings

import android.os.PowerManager
import app.di.AppComponentImpl
import cz.drariren.wddriver.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settingsscreen.SettingsView

@RunWith(RobolectricTestRunner::class)
class SettingsPresenterTest {

    @Test
    fun warningShowsOnceCheckedWhenServiceStartsPerHourPassTheLimit() {
        val application = RuntimeEnvironment.getApplication()
        // The device is made to report the app as exempt from battery optimizations, so only
        // batteryLevel and batteryChecked change between the calls.
        shadowOf(application.getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(application.packageName, true)
        val presenter = with(App.component as AppComponentImpl) {
            SettingsPresenter(mainSettingsStorage.get(), sessionStore.get(), bleServiceLogStorage.get(),
                createLogoutManager(), app.get(), loggedOutBus.get())
        }
        // The value stays null until the presenter calls the view, so an assertion against false
        // also fails if no call was made.
        var warning: Boolean? = null
        presenter.attachView(object : SettingsView {
            override fun openPrivacyPolicy() {}
            override fun setBatteryWarningVisible(visible: Boolean) { warning = visible }
            override fun openBatterySettings() {}
            override fun openDebugSettings() {}
            override fun close() {}
        })

        presenter.batteryLevel = 4.0
        presenter.updateBatteryState()
        // At 4.0 with batteryChecked still false, the warning is hidden.
        assertEquals(false, warning)
        presenter.batteryChecked = true
        presenter.updateBatteryState()
        // With batteryChecked on, the same 4.0 shows the warning.
        assertEquals(true, warning)
        presenter.batteryLevel = 3.0
        presenter.updateBatteryState()
        // Dropping to 3.0 hides it again, so 3.0 is under the limit and 4.0 is not.
        assertEquals(false, warning)
    }
}
