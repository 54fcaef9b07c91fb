package settingsscreen

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.di.AppComponentImpl
import app.ui.presenters.PresenterObserver
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.settings.SettingsPresenter

/**
 * The settings entries; the screen actions go to the hosting activity, which is the SettingsView.
 */
class SettingsFragment : PreferenceFragmentCompat(), SettingsView {

    lateinit var presenter: SettingsPresenter

    /**
     * Throws when the fragment is detached or the host activity is not a SettingsView.
     */
    private val screen get() = requireActivity() as SettingsView

    override fun openPrivacyPolicy() = screen.openPrivacyPolicy()

    override fun setBatteryWarningVisible(visible: Boolean) = screen.setBatteryWarningVisible(visible)

    override fun openBatterySettings() = screen.openBatterySettings()

    override fun openDebugSettings() = screen.openDebugSettings()

    override fun close() = screen.close()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        with(App.component as AppComponentImpl) {
            // The presenter exists only from here on. onResume and onDestroy rely on this having
            // run, or the lateinit read throws.
            presenter = SettingsPresenter(mainSettingsStorage.get(), sessionStore.get(), bleServiceLogStorage.get(),
                createLogoutManager(), app.get(), loggedOutBus.get())
        }
        presenter.attachView(this)
        // Like the debug settings, the screen closes on a logout event once the session is gone.
        presenter.observeSubject(presenter.userLoggedOutBus, false) {
            if (!presenter.userSessionStorage.isUserLoggedIn())
                presenter.view?.close()
        }
        presenter.bleServiceLogStorage.getLiveData().observe(this, PresenterObserver(presenter, 2))

        // Must precede the onClick calls. Before inflation findPreference returns null and the !!
        // throws.
        setPreferencesFromResource(R.xml.settings, rootKey)

        onClick("privacyPolicy") { openPrivacyPolicy() }
        onClick("batterySettings") { openBatterySettings() }
        onClick("debugSettings") { openDebugSettings() }
        onClick("logout") { presenter.logoutManager.logout() }
    }

    private fun onClick(key: String, action: () -> Unit) {
        findPreference<Preference>(key)!!.setOnPreferenceClickListener {
            action()
            // Returning true marks the click as handled.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // The warning is computed once the screen is shown, and again on every return to it (for
        // example from the battery settings).
        presenter.batteryChecked = true
        presenter.updateBatteryState()
    }

    override fun onDestroy() {
        // Releases the presenter before the fragment's own teardown.
        presenter.destroy()
        super.onDestroy()
    }
}
