/*
 * Declares the debug settings as getter and setter pairs of the same name; DebugSettingsPref$$Impl
 * implements them over the default SharedPreferences.
 */
package cz.drariren.wddriver.preferences.debug_settings

interface DebugSettingsPref {
  fun apiEndpoint(): String?

  fun apiEndpoint(value: String?)

  fun loggingEnabled(): Boolean

  fun loggingEnabled(value: Boolean)

  fun testMode(): Boolean

  fun testMode(value: Boolean)

  fun showAllBleUnits(): Boolean

  fun showAllBleUnits(value: Boolean)

  fun debugMode(): Boolean

  fun debugMode(value: Boolean)

  fun lowLatencyEnabled(): Boolean

  fun lowLatencyEnabled(value: Boolean)
}
