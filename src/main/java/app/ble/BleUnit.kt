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
) {
    // The names the units' store (app.login.DevicesManager) uses for the columns above.
    var advertisement: ByteArray
        get() = advData ?: ByteArray(0)
        set(value) { advData = value }
    var connection: BluetoothDevice?
        get() = device
        set(value) { device = value }
    /**
     * label reads and writes lastResponse, so setting a label replaces the last response.
     */
    var label: String?
        get() = lastResponse
        set(value) { lastResponse = value }
    /**
     * name reads and writes lastKnownState; setting one sets the other.
     */
    var name: String?
        get() = lastKnownState
        set(value) { lastKnownState = value }
    /**
     * firstSeen and lastKnownStateUpdated are one field.
     */
    var firstSeen: DateTime
        get() = lastKnownStateUpdated
        set(value) { lastKnownStateUpdated = value }
    var lastSeen: DateTime
        get() = lastUpdated
        set(value) { lastUpdated = value }
    var averageRssi: Double?
        get() = rssiAverage
        set(value) { rssiAverage = value }
    var rssiCount: Long
        get() = rssiCounter
        set(value) { rssiCounter = value }
    /** The matched vehicle's registration; the driver id mirrors it. */
    var vehicleId: String?
        get() = carLicensePlate
        set(value) { carLicensePlate = value }
    /**
     * driverId reads and writes carNickname, a field separate from vehicleId's carLicensePlate.
     */
    var driverId: String?
        get() = carNickname
        set(value) { carNickname = value }
    /**
     * journeyId reads and writes carModel, the same field BleUnitListing reads as manufacturer.
     */
    var journeyId: String?
        get() = carModel
        set(value) { carModel = value }

    /** The flags of the last scan (no column): bit n set means flag n. */
    @JvmField var flags: Int = 0

    /**
     * Flag n tests bit n, so with flags = 8 only hasFlag(3) is true. Kotlin keeps the low five
     * bits of the shift count, so flag 32 tests bit 0.
     */
    fun hasFlag(flag: Int): Boolean = flags and (1 shl flag) != 0

    /**
     * Null and blank labels are invalid. For example, "ret:1" fails for its colon, while "Unit 7"
     * passes.
     */
    companion object {
        /**
         * A label is a unit's name (as it advertises it): one line of text. The protocol's answers
         * (the echo, `ret:` and `adv:` lines, CRLF-separated) are none.
         */
        @JvmStatic
        fun isValidLabel(label: String?): Boolean = !label.isNullOrBlank() && label.none { it == '\r' || it == '\n' || it == ':' }
    }
}
