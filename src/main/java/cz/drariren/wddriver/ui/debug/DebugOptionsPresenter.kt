/*
 * Presenter that holds the debug screen's state: the bound Bluetooth LE service, the selected unit
 * and the broadcast receiver. The activity sets and clears the unit and the receiver, while
 * serviceConnection supplies the service.
 */
package cz.drariren.wddriver.ui.debug

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.ble.BleUnit
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BaseActivityPresenter
import app.ui.presenters.DebugBleReceiver
import app.ui.presenters.DebugView
import buses.CloseActivityBus
import app.login.BaseManager
import app.login.DevicesManager
import session.SessionStore
import javax.inject.Inject

class DebugOptionsPresenter @Inject constructor(
    val devicesManager: DevicesManager,
    val userSessionStorage: SessionStore,
    closeActivityBus: CloseActivityBus) : BaseActivityPresenter<DebugView>(closeActivityBus) {

    // ble service
    var bluetoothService: BluetoothLeService? = null
    // chosen device to debug with
    var selectedDevice: BleUnit? = null
    var receiver: DebugBleReceiver? = null


    /**
     * An empty list, so the base resume check always passes and pause resets nothing.
     */
    override fun getAttachedManagers(): List<BaseManager<*>> = listOf()

    val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // The binder is cast to the service's LocalBinder; after the service is stored, its
            // devices are reconnected before onServiceStarted is called.
            bluetoothService = (service as BluetoothLeService.LocalBinder).service
            bluetoothService?.reconnectDevices()
            bluetoothService?.onServiceStarted()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            bluetoothService = null
        }
    }
}
