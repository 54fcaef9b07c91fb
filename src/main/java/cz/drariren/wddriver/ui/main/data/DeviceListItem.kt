package cz.drariren.wddriver.ui.main.data

/**
 * One vehicle of the main list: a BLE unit nearby or a vehicle known to the backend.
 */
class DeviceListItem(
    val id: String,
    val name: String,
    val vin: String,
    val manufacturer: String,
    val rssi: Int,
    /** Someone is logged in to the unit (its flags 1 to 3). */
    val hasLogin: Boolean,
    /** The current driver is logged in to this vehicle. */
    val isSelected: Boolean,
    val isPendingBackend: Boolean,
    val isMobileDevice: Boolean,
    /** The unit has answered (it has a label). */
    val hasAnswered: Boolean,
    /** The unit is not off (flag 0). */
    val isOn: Boolean,
    /** A BLE unit, as opposed to a vehicle known only to the backend. */
    val visible: Boolean,
    val onAction: (String, Boolean, Action) -> Unit
) {
    // The names the list controller reads.
    val licensePlate: String get() = name
    /**
     * The list names differ from the fields: vehicleModel shows vin, and vehicleDetail shows
     * manufacturer.
     */
    val vehicleModel: String get() = vin
    val vehicleDetail: String get() = manufacturer
    val showLoginMark: Boolean get() = hasLogin
    val loading: Boolean get() = isPendingBackend
    val highlighted: Boolean get() = hasAnswered
    val enabled: Boolean get() = isOn
    /**
     * connected is the selection flag (the driver's vehicle), not a BLE connection.
     */
    val connected: Boolean get() = isSelected

    /** What a card asks for. */
    sealed class Action {
        /**
         * Objects without data, so one instance of each exists; compare them with == or is.
         */
        object SELECT : Action()
        object Enable : Action()
        object Disable : Action()
        object Settings : Action()
        object Info : Action()
    }
}
