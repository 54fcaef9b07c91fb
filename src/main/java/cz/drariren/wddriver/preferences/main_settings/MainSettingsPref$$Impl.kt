/*
 * Implements MainSettingsPref by keeping each setting under its own key in the app's default
 * SharedPreferences, the same file DebugSettingsPref$$Impl uses. Each setter saves asynchronously
 * with apply. getValue and setValue turn a string resource id into its text, match it to a stored
 * key and call the typed accessor. clearPreferences removes only these seven keys, while clearAll
 * empties the whole shared file.
 */
package cz.drariren.wddriver.preferences.main_settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import de.devland.esperandro.SharedPreferenceActions
import kotlin.Throws

class `MainSettingsPref$$Impl`(context: Context?) : MainSettingsPref, SharedPreferenceActions {

  /**
   * Opened once per instance; listeners registered through this instance are attached to this
   * shared file.
   */
  private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

  override fun lastUsedVersion(): Int {
    // Returns 0 when no version has been stored yet.
    return preferences.getInt("lastUsedVersion", 0);
  }

  override fun lastUsedVersion(value: Int) {
    preferences.edit().putInt("lastUsedVersion", value).apply();
  }

  override fun lastTripType(): String? {
    // All three trip-type settings are strings and default to "1" when unset.
    return preferences.getString("lastTripType", "1");
  }

  override fun lastTripType(value: String?) {
    preferences.edit().putString("lastTripType", value).apply();
  }

  override fun defaultTripType(): String? {
    return preferences.getString("defaultTripType", "1");
  }

  override fun defaultTripType(value: String?) {
    preferences.edit().putString("defaultTripType", value).apply();
  }

  override fun defaultNextTripType(): String? {
    return preferences.getString("defaultNextTripType", "1");
  }

  override fun defaultNextTripType(value: String?) {
    preferences.edit().putString("defaultNextTripType", value).apply();
  }

  override fun deviceUUID(): String? {
    // Returns an empty string until a value is stored; nothing in this class creates one.
    return preferences.getString("deviceUUID", "");
  }

  override fun deviceUUID(value: String?) {
    preferences.edit().putString("deviceUUID", value).apply();
  }

  override fun autoLoginEnabled(): Boolean {
    // Defaults to true, unlike the other Boolean setting here, which defaults to false.
    return preferences.getBoolean("autoLoginEnabled", true);
  }

  override fun autoLoginEnabled(value: Boolean) {
    preferences.edit().putBoolean("autoLoginEnabled", value).apply();
  }

  override fun backgroundServiceDisabled(): Boolean {
    return preferences.getBoolean("backgroundServiceDisabled", false);
  }

  override fun backgroundServiceDisabled(value: Boolean) {
    preferences.edit().putBoolean("backgroundServiceDisabled", value).apply();
  }

  fun get(): SharedPreferences {
    return preferences;
  }

  @Throws(SharedPreferenceActions.UnknownKeyException::class)
  override fun <V> getValue(context: Context?, keyId: Int): V {
    // A null context throws through !!; the resolved text has to equal one of the key strings
    // below.
    val key: String = context?.getString(keyId)!!;
    // An unmatched key throws UnknownKeyException rather than yielding null.
    var result: Any? = when (key) {
      "lastUsedVersion" -> lastUsedVersion()
      "lastTripType" -> lastTripType()
      "defaultTripType" -> defaultTripType()
      "defaultNextTripType" -> defaultNextTripType()
      "deviceUUID" -> deviceUUID()
      "autoLoginEnabled" -> autoLoginEnabled()
      "backgroundServiceDisabled" -> backgroundServiceDisabled()
      else -> throw SharedPreferenceActions.UnknownKeyException(key)
    }
    // The cast is unchecked because of type erasure, so a mismatched V only fails where the caller
    // uses the value.
    return result as V;
  }

  @Throws(SharedPreferenceActions.UnknownKeyException::class)
  override fun <V> setValue(context: Context?, keyId: Int, value: V) {
    // value is cast to each setting's type, so an Int setting given a String, or a Boolean setting
    // given null, throws before anything is stored.
    val key: String = context?.getString(keyId)!!;
    when (key) {
      "lastUsedVersion" -> lastUsedVersion(value as Int)
      "lastTripType" -> lastTripType(value as String?)
      "defaultTripType" -> defaultTripType(value as String?)
      "defaultNextTripType" -> defaultNextTripType(value as String?)
      "deviceUUID" -> deviceUUID(value as String?)
      "autoLoginEnabled" -> autoLoginEnabled(value as Boolean)
      "backgroundServiceDisabled" -> backgroundServiceDisabled(value as Boolean)
      else -> throw SharedPreferenceActions.UnknownKeyException(key)
    }
  }

  /**
   * Batches the removal of these seven keys into one asynchronous apply; the debug keys in the
   * same file survive.
   */
  fun clearPreferences() {
    val editor = preferences.edit();
    editor.remove("lastUsedVersion");
    editor.remove("lastTripType");
    editor.remove("defaultTripType");
    editor.remove("defaultNextTripType");
    editor.remove("deviceUUID");
    editor.remove("autoLoginEnabled");
    editor.remove("backgroundServiceDisabled");
    editor.apply();
  }

  /**
   * Writes back each current or default value so every key is stored explicitly; for example, an
   * unset lastUsedVersion is saved as 0. commit blocks until the write finishes.
   */
  override fun initDefaults() {
    val editor = preferences.edit();
    editor.putInt("lastUsedVersion", lastUsedVersion());
    editor.putString("lastTripType", lastTripType());
    editor.putString("defaultTripType", defaultTripType());
    editor.putString("defaultNextTripType", defaultNextTripType());
    editor.putString("deviceUUID", deviceUUID());
    editor.putBoolean("autoLoginEnabled", autoLoginEnabled());
    editor.putBoolean("backgroundServiceDisabled", backgroundServiceDisabled());
    editor.commit();
  }

  /**
   * Wipes every key in the default file, including the debug settings.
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
