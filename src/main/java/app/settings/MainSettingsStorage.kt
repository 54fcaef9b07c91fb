package app.settings

import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref

/**
 * The app settings, over MainSettingsPref.
 */
class MainSettingsStorage(private val mainSettingsPref: MainSettingsPref) {

    fun getLastVersionCode(): Int = mainSettingsPref.lastUsedVersion()

    fun setLastVersionCode(versionCode: Int) = mainSettingsPref.lastUsedVersion(versionCode)

    fun deviceId(): String? = mainSettingsPref.deviceUUID()

    fun setDeviceId(deviceId: String?) = mainSettingsPref.deviceUUID(deviceId)

    fun isServiceTurnedOff(): Boolean = mainSettingsPref.backgroundServiceDisabled()

    fun setServiceTurnedOff(turnedOff: Boolean) = mainSettingsPref.backgroundServiceDisabled(turnedOff)

    fun isBleServiceEnabled(): Boolean = !mainSettingsPref.backgroundServiceDisabled()

    /**
     * Whether auto-login is on.
     */
    fun isEnabled(): Boolean = mainSettingsPref.autoLoginEnabled()
}
