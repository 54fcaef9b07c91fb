package cz.drariren.wddriver.ui.settings

import android.os.PowerManager
import androidx.core.content.ContextCompat
import blelog.BleServiceLogStorage
import buses.LoggedOutBus
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.BaseFragmentPresenter
import javax.inject.Inject
import app.settings.MainSettingsStorage
import app.login.BaseManager
import app.login.LoginManager
import app.login.LogoutManager
import session.SessionStore
import settingsscreen.SettingsView

class SettingsPresenter
@Inject constructor(
    private val mainSettingsStorage: MainSettingsStorage,
    val userSessionStorage: SessionStore,
    val bleServiceLogStorage: BleServiceLogStorage,
    val logoutManager: LogoutManager,
    private val app: App,
    val userLoggedOutBus: LoggedOutBus
) : BaseFragmentPresenter<SettingsView>(), LoginManager.LoginListener {

    private var retryCount = 0
    var batteryLevel: Double = 0.0
    var batteryChecked: Boolean = false

    override fun getAttachedManagers(): List<BaseManager<*>> = emptyList()

    fun updateBatteryState() {
        val powerManager = ContextCompat.getSystemService(app, PowerManager::class.java)
        // A missing PowerManager is treated as already ignoring optimizations.
        val ignoring = powerManager
                ?.isIgnoringBatteryOptimizations("com.selvolio.driver.fleet")
                ?: true

        // Shown only when battery was checked and either optimizations are not ignored or
        // batteryLevel is at least 3.25. Example: checked, ignoring, level 3.0 hides the warning;
        // level 3.5 shows it.
        view?.setBatteryWarningVisible(!(ignoring && !(batteryLevel >= 3.25) || !batteryChecked))
    }

    override fun onUserIdChecked(isPromptNeeded: Boolean) {
    }

    override fun onLoginError() {
    }

    override fun onInvalidToken() {
        // A refused key or token closes the settings screen.
        view?.close()
    }

    override fun onNetworkError() {
    }

    override fun onInvalidCode() {
    }
}
