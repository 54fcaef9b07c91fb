package debugsettings

import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref

/**
 * The debug switches, over DebugSettingsPref.
 */
class DebugSettingsStorage(private val debugSettingsPref: DebugSettingsPref) {

    /**
     * Connection settings of the backend client. Only the base URL has a stored key
     * (apiEndpoint); certificates are always checked and names resolved by the system.
     */
    class Settings(private val apiEndpoint: String) {
        /**
         * Fixed values, not stored: no setting turns certificate checks off or sets a DNS name.
         */
        val isUnsafeSslEnabled: Boolean = false
        val dnsName: String? = null

        fun baseUrl(): String = apiEndpoint
    }

    /**
     * A missing endpoint gives an empty base URL.
     */
    fun settings(): Settings = Settings(debugSettingsPref.apiEndpoint() ?: "")

    fun isFileLoggingEnabled(): Boolean = debugSettingsPref.loggingEnabled()

    fun setDebugLoggingEnabled(enabled: Boolean) = debugSettingsPref.loggingEnabled(enabled)

    fun isDebugMode(): Boolean = debugSettingsPref.debugMode()

    /**
     * Reads the same preference as isDebugMode, so the tools follow the debug mode switch.
     */
    fun isDebugToolsEnabled(): Boolean = debugSettingsPref.debugMode()

    fun setDebugModeEnabled(enabled: Boolean) = debugSettingsPref.debugMode(enabled)

    fun setTestModeEnabled(enabled: Boolean) = debugSettingsPref.testMode(enabled)

    fun isTestMode(): Boolean = debugSettingsPref.testMode()

    fun setLowLatencyEnabled(enabled: Boolean) = debugSettingsPref.lowLatencyEnabled(enabled)

    fun setShowAllBleUnits(show: Boolean) = debugSettingsPref.showAllBleUnits(show)

    /**
     * The detailed device panel shows every BLE unit: the "show all BLE units" switch.
     */
    fun isDetailedPanelShown(): Boolean = debugSettingsPref.showAllBleUnits()
}
