package app.ble

/** The names under which the main screen's list reads a unit. */
val BleUnit.id: String get() = address

/** The registration of the vehicle the unit is matched to. */
fun BleUnit.displayName(): String? = carLicensePlate

/**
 * vin reads serialNumber; BleUnit has no separate VIN field.
 */
val BleUnit.vin: String? get() = serialNumber

/** The manufacturer of the matched vehicle, kept in the carModel column. */
val BleUnit.manufacturer: String? get() = carModel

/** The unit is connected, not only seen in a scan. */
val BleUnit.isMobile: Boolean get() = device != null

/** The user is logged in to the unit. */
fun BleUnit.isSelectedBy(userId: String): Boolean = isLoggedIn(userId)

/** While the user is logged in: the unit's address and whether a command to it is in flight. */
fun BleUnit.pendingStateFor(userId: String): Pair<String, Boolean>? = if (isLoggedIn(userId)) Pair(address, isLoading) else null
