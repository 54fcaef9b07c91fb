package app.ble

import android.bluetooth.BluetoothDevice
import hirondelle.date4j.DateTime

/**
 * A BLE vehicle unit as stored in the ble_units table (Room entity cz.drariren.wddriver.model.BleUnit).
 */
class BleUnit(
    @JvmField var address: String,
    @JvmField var device: BluetoothDevice?,
    @JvmField var rssi: Int?,
    @JvmField var advData: ByteArray?,
    @JvmField var carLicensePlate: String?,
    @JvmField var carModel: String?,
    @JvmField var carNickname: String?,
    @JvmField var lastResponse: String?,
    @JvmField var lastKnownState: String?,
    @JvmField var serialNumber: String?,
    @JvmField var lastKnownStateUpdated: DateTime,
    @JvmField var lastUpdated: DateTime,
    @JvmField var isLoading: Boolean,
    @JvmField var rssiAverage: Double?,
    @JvmField var rssiCounter: Long,
)
