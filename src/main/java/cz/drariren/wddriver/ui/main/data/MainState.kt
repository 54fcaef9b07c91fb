package cz.drariren.wddriver.ui.main.data

/**
 * What the main screen shows: the vehicle the driver is logged in to, the BLE units nearby, the
 * vehicles known to the backend, and the flags of the list.
 */
class MainState(
    var selectedVehicle: DeviceListItem? = null,
    var nearbyVehicles: List<DeviceListItem> = emptyList(),
    var otherVehicles: List<DeviceListItem> = emptyList(),
    /** All nearby units, not only those with a response (debug setting showAllBleUnits). */
    var showAll: Boolean = false,
    /** The location permission is granted. */
    var permissionGranted: Boolean = false,
    /** Test mode: a card opens the BLE test instead of the driving screen. */
    var testMode: Boolean = false,
    var showAutoLoginWarning: Boolean = false,
) {
    /** The driver's role in the vehicle, while one is known. */
    var session: Session? = null

    /**
     * Holds only the role. A null session means no role is known.
     */
    class Session(val isDriver: Boolean)

    /**
     * True when either list has an entry. A selected vehicle alone does not count.
     */
    fun hasVehicles(): Boolean = nearbyVehicles.isNotEmpty() || otherVehicles.isNotEmpty()
}
