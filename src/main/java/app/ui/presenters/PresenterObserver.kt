/*
 * Observes a value and acts on one of four presenters chosen by the kind code. Both the presenter
 * and the value are cast to match that kind, so a mismatched pairing throws ClassCastException.
 * Kind 0 selects a BLE unit, 1 sets the main auto-login warning, 2 updates the settings battery
 * level, and any other kind renders BLE test stats.
 */
package app.ui.presenters

import android.os.PowerManager
import androidx.lifecycle.Observer
import ble.BleTestStats
import androidx.core.content.ContextCompat
import cz.drariren.wddriver.ui.BasePresenter
import cz.drariren.wddriver.ui.debug.DebugOptionsPresenter
import cz.drariren.wddriver.ui.main.MainPresenter
import cz.drariren.wddriver.ui.settings.SettingsPresenter
import cz.drariren.wddriver.ui.test.BleTestPresenter
import app.ble.BleUnit

internal class PresenterObserver(
    private val presenter: BasePresenter<*>,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(data: Any?) {
        when (kind) {
            0 -> {
                val debugPresenter = presenter as DebugOptionsPresenter
                // A null unit is ignored, keeping the previous selection and view.
                val bleUnit = data as BleUnit?
                if (bleUnit != null) {
                    debugPresenter.view?.showDevice(bleUnit)
                    debugPresenter.selectedDevice = bleUnit
                }
            }
            1 -> {
                val mainPresenter = presenter as MainPresenter
                val batteryLevel = (data as Double?) ?: 0.0
                // Without a PowerManager, only the level can raise the warning, and the enabled
                // setting is still required; for example, a level of 3.3 with the setting enabled
                // gives true.
                val powerManager = ContextCompat.getSystemService(mainPresenter.app, PowerManager::class.java)
                // warn when battery optimizations still apply to the app or the level reaches the threshold
                mainPresenter.mainState.showAutoLoginWarning =
                    ((powerManager != null && !powerManager.isIgnoringBatteryOptimizations("com.selvolio.driver.fleet"))
                            || batteryLevel >= 3.25) && mainPresenter.mainSettingsStorage.isEnabled()
            }
            2 -> {
                val settingsPresenter = presenter as SettingsPresenter
                // A null level becomes 0.0 and is stored before the update runs.
                settingsPresenter.batteryLevel = (data as Double?) ?: 0.0
                settingsPresenter.updateBatteryState()
            }
            else -> {
                val bleTestPresenter = presenter as BleTestPresenter
                // Null stats are passed to renderStats as they are.
                val event = data as BleTestStats?
                bleTestPresenter.view?.renderStats(event)
            }

        }
    }
}
