package buses

import ble.ConnectionEvent
import events.Subject
import javax.inject.Provider
import javax.inject.Singleton

/** The BLE test statistics as they change. */
@Singleton
class BluetoothCryptoBus : Subject<ConnectionEvent>() {
    fun update(event: ConnectionEvent) = post(event)
}

class BluetoothCryptoBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { BluetoothCryptoBus() }
    }
}
