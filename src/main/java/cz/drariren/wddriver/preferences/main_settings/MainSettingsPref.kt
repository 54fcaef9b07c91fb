/*
 * Declares the main app settings as getter and setter pairs of the same name, covering version,
 * trip types, device id, auto-login and the background service flag; MainSettingsPref$$Impl
 * implements them.
 */
package cz.drariren.wddriver.preferences.main_settings

interface MainSettingsPref {
  fun lastUsedVersion(): Int

  fun lastUsedVersion(value: Int)

  fun lastTripType(): String?

  fun lastTripType(value: String?)

  fun defaultTripType(): String?

  fun defaultTripType(value: String?)

  fun defaultNextTripType(): String?

  fun defaultNextTripType(value: String?)

  fun deviceUUID(): String?

  fun deviceUUID(value: String?)

  fun autoLoginEnabled(): Boolean

  fun autoLoginEnabled(value: Boolean)

  fun backgroundServiceDisabled(): Boolean

  fun backgroundServiceDisabled(value: Boolean)
}
