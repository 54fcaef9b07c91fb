/*
 * Holds the BLE test state for the test screen: the device id, the command text, the repeat count
 * and the running flag. It drives the bound BluetoothLeService's manager to start or stop the
 * test. bindBleService registers a connection-state receiver and binds the service, and
 * unbindBleService undoes both, so the two must be called in pairs. setDeviceId loads the vehicle
 * on the IO dispatcher, shows it on the main thread, and subscribes the view to stats updates.
 */
package cz.drariren.wddriver.ui.test

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BaseActivityPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import bletest.BleConnectionStateReceiver
import bletest.BleTestView
import buses.CloseActivityBus
import buses.BleTestStatsBus
import app.login.BaseManager
import app.login.DevicesManager
import javax.inject.Inject

class BleTestPresenter
@Inject
constructor(
    val updatedTestStatsBus: BleTestStatsBus,
    val devicesManager: DevicesManager,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<BleTestView>(closeActivityBus) {

    // updateIsRunning dereferences this with !!, so setDeviceId must run before a test is started.
    var deviceId: String? = null
    // Non-null only from onServiceConnected until unbind or an unexpected disconnect.
    var bluetoothService: BluetoothLeService? = null
    var bleUpdateReceiver: BleConnectionStateReceiver? = null
    var isRunning = false

    // Defaults match the first chip and the fallback command used by the screen.
    var commandSendCount = 1
    var commands = "ver"

    val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast holds only for the service's own LocalBinder, that is, a service running in
            // this process.
            val binder = service as BluetoothLeService.LocalBinder
            bluetoothService = binder.service
            bluetoothService?.onServiceStarted()
            bluetoothService?.reconnectDevices()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // An unexpected disconnect; unbindBleService does not trigger this callback and
            // clears the reference itself.
            bluetoothService = null
        }
    }


    fun onCommandsChanged(newCommands: String) {
        commands = newCommands
    }

    fun updateCommandSendCount(count: Int) {
        commandSendCount = count
    }


    override fun getAttachedManagers(): List<BaseManager<*>> {
        return emptyList()
    }

    fun updateIsRunning() {
        // If the service is not bound yet, the flag and the button still flip, but no test is
        // started or stopped.
        isRunning = !isRunning
        // Start sends the command the chosen number of times; Stop drops what still waits.
        bluetoothService?.bluetoothManager?.let {
            if (isRunning) it.startTest(deviceId!!, commands, commandSendCount) else it.stopTest()
        }
        view?.setRunning(isRunning)
    }

    fun bindBleService() {
        // The receiver is registered as not exported, so it only gets this action from inside the
        // app.
        val filter = IntentFilter(BLE_CONNECTION_STATE_CHANGED)
        val receiver = BleConnectionStateReceiver(this)
        bleUpdateReceiver = receiver
        (view as Activity?)?.let { ContextCompat.registerReceiver(it, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED) }

        // BIND_AUTO_CREATE creates the service if it is not already running.
        val intent = Intent(view as Activity?, BluetoothLeService::class.java)
        (view as Activity?)?.bindService(intent, bleServiceConnection, Context.BIND_AUTO_CREATE)
    }

    // The client count is decremented by hand here, pairing with onServiceStarted in
    // onServiceConnected.
    fun unbindBleService() {
        (view as Activity?)?.unregisterReceiver(bleUpdateReceiver)
        bleUpdateReceiver = null
        bluetoothService?.let {
            it.loginCount = it.loginCount - 1
        }
        (view as Activity?)?.unbindService(bleServiceConnection)
        bluetoothService = null
    }

    @JvmName("updateDeviceId")
    fun setDeviceId(value: String) {
        deviceId = value
        // The view may detach before the lookup returns; the safe call then skips showing the
        // vehicle.
        launch(Dispatchers.IO) {
            val device = devicesManager.getDevice(value)
            withContext(Dispatchers.Main) {
                view?.showVehicle(device)
            }
        }
        // The view is cast to LifecycleOwner, so it must be a lifecycle-aware screen such as this
        // activity.
        updatedTestStatsBus.observe(view as LifecycleOwner) { stats ->
            view?.renderStats(stats)
        }
    }

    companion object {
        /**
         * Action of the connection-state broadcast that bindBleService listens for.
         */
        private const val BLE_CONNECTION_STATE_CHANGED = "com.selvolio.driver.fleet_ble_conn_state_changed"
    }
}
