/*
 * Drives the real SettingsActivity through Robolectric. start() runs the activity through its full
 * setup. click() finds the SettingsFragment tagged "settings" and clicks a preference by key, and
 * the !! fails the test if the key is missing. The first test checks the intent each entry fires.
 * The second feeds the BLE service log and waits for the battery warning view. The third checks
 * that logout finishes both settings screens.
 */
package cz.drariren.wddriver.ui.settings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.preference.Preference
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.settings.debug.DebugSettingsActivity
import hirondelle.date4j.DateTime
import model.BleServiceLogEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.UserSession
import settingsscreen.SettingsFragment
import java.util.TimeZone
import kotlin.concurrent.thread
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * This only works once start() has added the fragment under the tag "settings".
     */
    private fun SettingsActivity.click(key: String) =
        (supportFragmentManager.findFragmentByTag("settings") as SettingsFragment)
            .findPreference<Preference>(key)!!.performClick()

    @Test
    fun entriesOpenThePrivacyPolicyTheBatterySettingsAndTheDebugSettings() {
        val activity = start()
        val privacyPolicy = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)))
        val batterySettings = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        for (intent in listOf(privacyPolicy, batterySettings)) {
            // A resolving activity is registered for both intents, so Robolectric's package
            // manager can resolve them when the entries start them.
            shadowOf(activity.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "org.example.viewer"; name = "Viewer" }
            })
        }
        val application = shadowOf(activity.application)

        activity.click("privacyPolicy")
        // nextStartedActivity takes the started intents off a queue in order, so each assertion
        // has to follow its own click.
        assertEquals(privacyPolicy.data, application.nextStartedActivity.data)
        activity.click("batterySettings")
        assertEquals(batterySettings.action, application.nextStartedActivity.action)
        activity.click("debugSettings")
        assertEquals(DebugSettingsActivity::class.java.name, application.nextStartedActivity.component!!.className)
    }

    @Test
    fun batteryWarningShowsWhenServiceStartsPerHourPassTheLimit() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val activity = start()
        val warning = activity.findViewById<View>(R.id.battery_warning)
        // With the log still empty, the warning starts out hidden.
        assertEquals(View.GONE, warning.visibility)

        // Four service instances logged in one hour: 4 starts per hour (the time is the row's key).
        val now = System.currentTimeMillis()
        // now + instance gives four distinct times, 1 ms apart. join() waits until all four rows
        // are written before the test starts polling the view.
        thread {
            for (instance in 1..4) App.component.bleServiceLogStorage.get()
                .add(BleServiceLogEntry(DateTime.forInstant(now + instance, TimeZone.getDefault()), "13-12-2026 04:00", "13-12-2026", "service$instance", "onCreate"))
        }.join()
        // waitFor runs the main looper until the screen has picked up the new log rows and made
        // the warning visible.
        waitFor { warning.visibility == View.VISIBLE }
    }

    @Test
    fun logoutClosesTheSettingsAndTheDebugSettings() {
        // A session with a token is stored before the screens open, so there is a session for
        // logout to clear.
        App.component.sessionStore.get().save(UserSession().apply { token = "token" })
        val settings = start()
        val debugSettings = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup().get()

        settings.click("logout")

        // Logout finishes the activities asynchronously, so the test polls until both are
        // finishing rather than checking once.
        waitFor { settings.isFinishing && debugSettings.isFinishing }
    }
}
