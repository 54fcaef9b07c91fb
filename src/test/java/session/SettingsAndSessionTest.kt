/*
 * Tests the settings storages and SessionStore on their own, built over the generated preference
 * implementations. The plain Application set in @Config means the app's own class and its
 * component are not used. The first test checks the defaults and shows that the debug storage and
 * the debug screen share the showAllDevices value in the default shared preferences. The second
 * test steps a SessionStore through empty, token-less, logged-in and cleared states.
 */
package session

import android.content.Context
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import app.settings.MainSettingsStorage
import cz.drariren.wddriver.preferences.debug_settings.`DebugSettingsPref$$Impl`
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.preferences.user_session.`UserSessionPrefProd$$Impl`
import debugsettings.DebugSettingsStorage
import entities.ActiveJourney
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsAndSessionTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsDefaultsAndTheShowAllSwitch() {
        val debugSettings = DebugSettingsStorage(`DebugSettingsPref$$Impl`(context))
        val mainSettings = MainSettingsStorage(`MainSettingsPref$$Impl`(context))
        // All three debug flags default to off.
        assertFalse(debugSettings.isDebugMode() || debugSettings.isFileLoggingEnabled() || debugSettings.isDetailedPanelShown())
        assertEquals("", debugSettings.settings().baseUrl())
        // The BLE service and the main setting default to on, and the last version code defaults
        // to 0.
        assertTrue(mainSettings.isBleServiceEnabled() && mainSettings.isEnabled())
        assertEquals(0, mainSettings.getLastVersionCode())

        // The debug screen's switch and the storage share one value.
        val screenPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes synchronously, so the storage sees the value on the next line.
        screenPreferences.edit().putBoolean("showAllDevices", true).commit()
        assertTrue(debugSettings.isDetailedPanelShown())
        debugSettings.setShowAllBleUnits(false)
        // true is passed as the default, so the assertion passes only because false was actually
        // written.
        assertFalse(screenPreferences.getBoolean("showAllDevices", true))

        mainSettings.setServiceTurnedOff(true)
        // Turning the service off is enough to make isBleServiceEnabled false.
        assertFalse(mainSettings.isBleServiceEnabled())
    }

    @Test
    fun loggedInWhileASessionWithATokenIsStored() {
        val store = SessionStore(`UserSessionPrefProd$$Impl`(context))
        assertFalse(store.isLoggedIn())

        store.save(UserSession().apply { userId = 42; ssoId = "S42"; pin = "1234"; token = "" })
        // A saved session whose token is empty does not count as logged in.
        assertFalse(store.isLoggedIn())
        store.save(UserSession().apply { userId = 42; ssoId = "S42"; pin = "1234"; token = "login-token" })
        // The active journey is saved separately from the session, and loadUser later returns its
        // fullName.
        store.save(ActiveJourney().apply { userId = 42; ssoId = "S42"; fullName = "Jan Novak" })
        assertTrue(store.isLoggedIn())
        val credentials = store.credentials()!!
        // credentials() returns the stored token as loginToken, next to the SSO id and the PIN.
        assertEquals(listOf("S42", "login-token", "1234"), listOf(credentials.ssoId, credentials.loginToken, credentials.pin))
        assertEquals("Jan Novak", store.loadUser()!!.fullName)

        // clear() removes both the session and the active journey.
        store.clear()
        assertFalse(store.isLoggedIn())
        assertNull(store.getActiveJourney())
    }
}
