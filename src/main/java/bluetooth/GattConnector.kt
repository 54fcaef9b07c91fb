/*
 * Keeps one BluetoothGatt per device address and opens LE connections to a device. Before
 * connecting, every other stored GATT is disconnected but left in the map. A stored GATT for the
 * device is reconnected. A new one is created and stored when none exists or when reconnecting
 * throws.
 */
package bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager.GattCallback
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GattConnector @Inject constructor() {
    /**
     * Entries are added or replaced here but never removed, so disconnected GATTs stay available
     * for reuse.
     */
    val gattByAddress = LinkedHashMap<String, BluetoothGatt>()

    fun connect(
        device: BluetoothDevice,
        callback: GattCallback,
        context: Context?
    ): BluetoothGatt? {

        // Disconnect all but device GATT
        for (address in gattByAddress.keys) {
            if (address != device.address) {
                if (gattByAddress.containsKey(address)) {
                    gattByAddress[address]?.disconnect()
                    // Do not close - reuse
                }
            }
        }

        // Continue with device
        if (gattByAddress.containsKey(device.address)) {
            val gatt = gattByAddress[device.address]
            if (gatt != null) {
                try {
                    gatt.connect()
                    return gatt
                } catch (exception: Throwable) {
                    return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE).also { g ->
                        gattByAddress[device.address] = g
                    }
                }
            }
            // Reached only when the address is present but maps to null; no connection is
            // attempted.
            return null
        } else {
            // connectGatt is asked for the LE transport; autoConnect is false so it connects
            // directly.
            return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE).also { gatt ->
                gattByAddress[device.address] = gatt
            }
        }
    }
}
