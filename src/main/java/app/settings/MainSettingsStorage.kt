/*
 * Wraps MainSettingsPref with named getters and setters; each call reads or writes the preference
 * directly, and the class holds no state beyond that preference object.
 */
package app.settings

import app.common.CommandBuilder
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref

/**
 * The app settings, over MainSettingsPref.
 */
class MainSettingsStorage(private val mainSettingsPref: MainSettingsPref) {

    /**
     * Paired with setLastVersionCode on the lastUsedVersion preference, whose overloads read
     * without an argument and write with one.
     */
    fun getLastVersionCode(): Int = mainSettingsPref.lastUsedVersion()

    fun setLastVersionCode(versionCode: Int) = mainSettingsPref.lastUsedVersion(versionCode)

    fun deviceId(): String? = mainSettingsPref.deviceUUID()

    fun setDeviceId(deviceId: String?) = mainSettingsPref.deviceUUID(deviceId)

    fun isServiceTurnedOff(): Boolean = mainSettingsPref.backgroundServiceDisabled()

    fun setServiceTurnedOff(turnedOff: Boolean) = mainSettingsPref.backgroundServiceDisabled(turnedOff)

    /**
     * The inverse of isServiceTurnedOff: both read the same backgroundServiceDisabled flag.
     */
    fun isBleServiceEnabled(): Boolean = !mainSettingsPref.backgroundServiceDisabled()

    /**
     * Whether auto-login is on.
     */
    fun isEnabled(): Boolean = mainSettingsPref.autoLoginEnabled()

    /** The trip type a login takes when none is chosen ("1" business, "2" private). */
    fun defaultTripType(): CommandBuilder.TripType = CommandBuilder.TripType.fromId((mainSettingsPref.defaultTripType() ?: "1").toInt())
}
