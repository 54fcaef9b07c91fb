/*
 * Builds the debug settings screen from an XML preference resource and creates its presenter from
 * the app component. It wires a DebugPreferenceChangeListener to each of five switches. The
 * listeners reach the presenter through this fragment, so it must be assigned here before any
 * toggle, and it is destroyed in onDestroy. The screen closes through the hosting activity when a
 * logged-out event arrives and no user is logged in.
 */
package debug.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.di.AppComponentImpl
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.settings.debug.DebugSettingsPresenter
import javax.inject.Inject

class DebugSettingsFragment : PreferenceFragmentCompat(), DismissibleScreen {

    /**
     * The hosting activity must implement DismissibleScreen, or this cast throws.
     */
    override fun close() {
        (requireActivity() as DismissibleScreen).close()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        with(App.component as AppComponentImpl) {
            presenter = DebugSettingsPresenter(mainSettingsStorage.get(), debugSettingsStorage.get(), app.get(),
                sessionStore.get(), loggedOutBus.get())
        }
        presenter.attachView(this)
        // Closes only when session storage confirms nobody is logged in; the view is read with a
        // safe call in case it is detached.
        presenter.observeSubject(presenter.userLoggedOutBus, false) {
            if (!presenter.userSessionStorage.isUserLoggedIn())
                presenter.view?.close()
        }

        setPreferencesFromResource(R.xml.debug_settings, rootKey)

        /* Switches */

        val listenedPreferences = arrayListOf(
            "showAllDevices",
            "loggingEnabled",
            "lowLatencyEnabled",
            "debugMode",
            "testMode"
        )

        for (key in listenedPreferences) {
            // Each key must exist in debug_settings, or the !! throws NullPointerException.
            val pref = findPreference<Preference>(key)!!

            // Title re-set as white text
            val title = pref.title
            val text = SpannableString(title)
            val color = ContextCompat.getColor(requireActivity(), R.color.white)
            // The span covers the whole title, from 0 to its length, so every character turns
            // white.
            text.setSpan(ForegroundColorSpan(color), 0, text.length, 0)

            pref.setTitle(text)

            // All listed keys match here. A key added to the list but not to this when gets the
            // white title but no listener.
            val switch = when(key) {
                "showAllDevices",
                "loggingEnabled",
                "lowLatencyEnabled",
                "debugMode",
                "testMode" -> pref as SwitchPreference
                else -> continue
            }

            pref.onPreferenceChangeListener =
                DebugPreferenceChangeListener(this, key)

            if (key == "loggingEnabled") {
                // The summary shows the app-specific external logs directory, or null when
                // external storage is unavailable.
                switch.setSummary(requireActivity().getExternalFilesDir("logs")?.toString())
            }
        }
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        preferenceCache.clear()
    }

    override fun onStart() {
        super.onStart()
        with(presenter) {
            // Runs on every start, so coming back to the screen makes sure the Bluetooth LE
            // service is running again when settings enable it.
            if (mainSettingsStorage.isBleServiceEnabled()) {
                BluetoothLeService.Shared.ensureServiceRunning(app)
            }
        }
    }

    override fun onStop() {
        presenter
        super.onStop()
    }

    @Inject
    lateinit var presenter: DebugSettingsPresenter

    private val preferenceCache = LinkedHashMap<String, Preference>()
}
