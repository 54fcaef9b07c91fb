package bleservice

import androidx.lifecycle.Observer
import app.ble.BleUnit
import app.bluetooth.tasks.JourneyStateChangeHandler
import bluetooth.BluetoothStateObserver
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The service's reactions to its buses: 0 a unit's advertisement changed (journey state), 1 the
 * debounced "no screen bound" flag (auto-disconnect), 2 the BLE keys changed, 3 the app came to the
 * foreground or left it.
 */
class BleServiceObserver(private val service: BluetoothLeService, private val kind: Int) : Observer<Any?> {
    /**
     * The kind is fixed for each observer, so one class serves all four buses. Any kind other than
     * 0 to 2 is taken as the foreground flag, and its value must then be a Boolean.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            // The handler sleeps before connecting, so it runs off the main thread.
            0 -> service.launch(Dispatchers.IO) { JourneyStateChangeHandler(this, service, value as BleUnit).run() }
            // Handed on to BluetoothStateObserver with kind 1; the cast fails unless the bus posts
            // a Boolean.
            1 -> BluetoothStateObserver(service.bluetoothManager, 1).onChanged(value as Boolean)
            // Without the required permissions the connection and the scan are left as they are.
            2 -> if (service.hasRequiredPermissions()) {
                // The manager takes the new keys itself; the connection made with the old ones is
                // dropped and scanning starts again.
                service.bluetoothManager.resetConnectionState()
                service.bluetoothManager.restartScan()
            }
            else -> service.setAppInBackground(!(value as Boolean))
        }
    }
}
