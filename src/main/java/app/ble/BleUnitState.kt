package app.ble

import app.common.CommandBuilder

/**
 * The unit's state as it advertises it: the last two bytes of its manufacturer data (company id
 * BleUnitState.COMPANY_ID), replaced by an "adv:0x01XXXX" line of a response. The first of them is
 * the status, whose low four bits are 0 off, 1 no one logged in, 2 one user logged in, 3 several
 * users logged in, 4 busy; the second holds flags, bit 0 the logged-in user drives, bit 1 a private
 * trip.
 */
object BleUnitState {
    /** The Bluetooth SIG's company id for tests and in-house use. */
    const val COMPANY_ID = 0xFFFF
}

/**
 * The last two advertised bytes read as one big-endian Short; null when advData is null or shorter
 * than two bytes. For example, trailing bytes 0x02, 0x01 give 0x0201.
 */
val BleUnit.unitState: Short?
    get() = advData?.takeIf { it.size >= 2 }?.let { (((it[it.size - 2].toInt() and 0xFF) shl 8) or (it[it.size - 1].toInt() and 0xFF)).toShort() }

/**
 * Only the low four bits of the status byte are compared, so 0x0201 and 0x1201 both count as state
 * 2. A unit with no state gives false.
 */
fun BleUnit.hasState(state: Int): Boolean = unitState?.let { (it.toInt() shr 8 and 0xF) == state } ?: false

/**
 * Status (low four bits 2 or 3), driving and trip type while the session's user is logged in, else
 * null.
 */
fun BleUnit.getLoginState(userId: String?): Triple<Short, Boolean, CommandBuilder.TripType>? {
    val state = unitState?.toInt() ?: return null
    val status = state shr 8 and 0xFF
    // userId is only checked for being non-blank; the unit's state decides the rest.
    if (userId.isNullOrBlank() || (status and 0xF) !in 2..3) return null
    // The returned status is the whole first byte, high bits included; 0x0203 gives 2, driving,
    // private trip.
    return Triple(status.toShort(), state and 1 != 0, if (state and 2 != 0) CommandBuilder.TripType.PRIVATE else CommandBuilder.TripType.BUSINESS)
}

fun BleUnit.isLoggedIn(userId: String?): Boolean = getLoginState(userId) != null

fun BleUnit.matches(unitId: String?): Boolean = unitId != null && (unitId == address || unitId == serialNumber)

// The names the notifications show a unit by.
val BleUnit.customName: String? get() = carNickname

val BleUnit.vehicleName: String? get() = carModel

val BleUnit.licensePlate: String? get() = carLicensePlate

/** The name the unit advertises. */
fun BleUnit.getFallbackName(): String? = serialNumber

/**
 * Only the licence plate is checked for blank; a blank serial number is returned as it is.
 */
fun BleUnit.getTitle(): String = carLicensePlate?.takeIf { it.isNotBlank() } ?: serialNumber ?: address

/** The names the debug console shows a scanned unit under. */
val BleUnit.mac: String get() = address

val BleUnit.advertisementData: ByteArray get() = advertisement

fun BleUnit.defaultName(): String = getTitle()

/** The id of a unit's BLE session: its address. */
fun BleUnit.sessionId(): String = address
