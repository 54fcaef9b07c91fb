/*
 * Implements DebugSettingsPref by storing each setting under its own key in the app's default
 * SharedPreferences. Setters save asynchronously with apply. getValue and setValue offer a generic
 * route: a string resource id is resolved to its text, which is matched against the stored keys
 * and sent to the typed accessor. clearPreferences removes only this class's keys. clearAll wipes
 * the whole default file, which MainSettingsPref$$Impl also uses.
 */
package cz.drariren.wddriver.preferences.debug_settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import de.devland.esperandro.SharedPreferenceActions
import kotlin.Throws

class `DebugSettingsPref$$Impl`(context: Context?) : DebugSettingsPref, SharedPreferenceActions {

  /**
   * The same default preferences file that MainSettingsPref$$Impl opens, so keys from both classes
   * live side by side.
   */
  private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

  override fun apiEndpoint(): String? {
    // Returns an empty string when the key has never been written.
    return preferences.getString("apiEndpoint", "");
  }

  override fun apiEndpoint(value: String?) {
    preferences.edit().putString("apiEndpoint", value).apply();
  }

  override fun loggingEnabled(): Boolean {
    return preferences.getBoolean("loggingEnabled", false);
  }

  override fun loggingEnabled(value: Boolean) {
    preferences.edit().putBoolean("loggingEnabled", value).apply();
  }

  override fun testMode(): Boolean {
    return preferences.getBoolean("testMode", false);
  }

  override fun testMode(value: Boolean) {
    preferences.edit().putBoolean("testMode", value).apply();
  }

  override fun showAllBleUnits(): Boolean {
    // Stored under "showAllDevices", not the method name; getValue, setValue and clearPreferences
    // all use that stored key.
    return preferences.getBoolean("showAllDevices", false);
  }

  override fun showAllBleUnits(value: Boolean) {
    preferences.edit().putBoolean("showAllDevices", value).apply();
  }

  override fun debugMode(): Boolean {
    return preferences.getBoolean("debugMode", false);
  }

  override fun debugMode(value: Boolean) {
    preferences.edit().putBoolean("debugMode", value).apply();
  }

  override fun lowLatencyEnabled(): Boolean {
    return preferences.getBoolean("lowLatencyEnabled", false);
  }

  override fun lowLatencyEnabled(value: Boolean) {
    preferences.edit().putBoolean("lowLatencyEnabled", value).apply();
  }

  fun get(): SharedPreferences {
    return preferences;
  }

  @Throws(SharedPreferenceActions.UnknownKeyException::class)
  override fun <V> getValue(context: Context?, keyId: Int): V {
    // A null context fails here with a NullPointerException through the !! operator; the resource
    // text must equal a stored key exactly.
    val key: String = context?.getString(keyId)!!;
    // Keys with no branch below throw UnknownKeyException instead of returning null.
    var result: Any? = when (key) {
      "apiEndpoint" -> apiEndpoint()
      "loggingEnabled" -> loggingEnabled()
      "testMode" -> testMode()
      "showAllDevices" -> showAllBleUnits()
      "debugMode" -> debugMode()
      "lowLatencyEnabled" -> lowLatencyEnabled()
      else -> throw SharedPreferenceActions.UnknownKeyException(key)
    }
    // The cast is unchecked because V is erased, so asking for the wrong type fails where the
    // caller uses the result, not here.
    return result as V;
  }

  @Throws(SharedPreferenceActions.UnknownKeyException::class)
  override fun <V> setValue(context: Context?, keyId: Int, value: V) {
    // Each branch casts value to the setting's type; a wrong type, or null for a Boolean setting,
    // throws before anything is written.
    val key: String = context?.getString(keyId)!!;
    when (key) {
      "apiEndpoint" -> apiEndpoint(value as String?)
      "loggingEnabled" -> loggingEnabled(value as Boolean)
      "testMode" -> testMode(value as Boolean)
      "showAllDevices" -> showAllBleUnits(value as Boolean)
      "debugMode" -> debugMode(value as Boolean)
      "lowLatencyEnabled" -> lowLatencyEnabled(value as Boolean)
      else -> throw SharedPreferenceActions.UnknownKeyException(key)
    }
  }

  /**
   * Removes only the six keys below in one batch and leaves any other entries in the shared file
   * untouched.
   */
  fun clearPreferences() {
    val editor = preferences.edit();
    editor.remove("apiEndpoint");
    editor.remove("loggingEnabled");
    editor.remove("testMode");
    editor.remove("showAllDevices");
    editor.remove("debugMode");
    editor.remove("lowLatencyEnabled");
    editor.apply();
  }

  /**
   * Writes each current value (stored, or the getter's default) back, so every key exists
   * afterwards and contains() returns true for each one; commit writes synchronously.
   */
  override fun initDefaults() {
    val editor = preferences.edit();
    editor.putString("apiEndpoint", apiEndpoint());
    editor.putBoolean("loggingEnabled", loggingEnabled());
    editor.putBoolean("testMode", testMode());
    editor.putBoolean("showAllDevices", showAllBleUnits());
    editor.putBoolean("debugMode", debugMode());
    editor.putBoolean("lowLatencyEnabled", lowLatencyEnabled());
    editor.commit();
  }

  /**
   * Clears the entire default preferences file, including the keys written by
   * MainSettingsPref$$Impl.
   */
  override fun clearAll() {
    preferences.edit().clear().apply();
  }

  override fun contains(key: String?): Boolean {
    return preferences.contains(key);
  }

  override fun remove(key: String?) {
    preferences.edit().remove(key).apply();
  }

  override fun registerOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  override fun unregisterOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }
}
