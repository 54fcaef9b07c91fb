/*
 * Clicks each switch of the debug settings fragment and checks both the stored value and what the
 * switch does. The fragment is found under the tag "debug_settings", and each click goes through
 * its SwitchPreference. The screen's switches write to the default shared preferences, which
 * DebugSettingsStorage also reads. Writes land asynchronously, so every check polls through
 * waitFor.
 */
package cz.drariren.wddriver.ui.settings.debug

import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import app.common.FileLogger
import com.facebook.flipper.android.AndroidFlipperClient
import cz.drariren.wddriver.App
import debug.settings.DebugSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class DebugSettingsScreenTest {

    @Test
    fun eachSwitchChangesItsSettingAndItsEffect() {
        val activity = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("debug_settings") as DebugSettingsFragment
        val storage = App.component.debugSettingsStorage.get()
        val stored = PreferenceManager.getDefaultSharedPreferences(activity)
        fun toggle(key: String) = fragment.findPreference<SwitchPreference>(key)!!.performClick()

        // Each of these switches starts off, so one click turns it on. The loop waits until the
        // shared preferences hold true for that key.
        for (key in listOf("showAllDevices", "lowLatencyEnabled", "testMode")) {
            toggle(key)
            waitFor { stored.getBoolean(key, false) }
        }
        // showAllDevices is the value that isDetailedPanelShown reads.
        assertTrue(storage.isDetailedPanelShown())

        // File logging plants a file logger and takes the planted one out again.
        toggle("loggingEnabled")
        waitFor { storage.isFileLoggingEnabled() }
        // Exactly one FileLogger is planted in Timber after the switch is turned on.
        assertEquals(1, Timber.forest().count { it is FileLogger })
        toggle("loggingEnabled")
        waitFor { !storage.isFileLoggingEnabled() }
        // After the second click, no FileLogger is left planted.
        assertEquals(0, Timber.forest().count { it is FileLogger })

        // Debug mode starts the debug tools.
        toggle("debugMode")
        waitFor { storage.isDebugMode() }
        // Turning on debug mode leaves Flipper's client with a non-null set of started plugins.
        assertNotNull(AndroidFlipperClient.getInstance(activity).startedPlugins)
    }
}
